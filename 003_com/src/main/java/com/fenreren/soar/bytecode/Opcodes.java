package com.fenreren.soar.bytecode;

/**
 * This interface holds the public definitions needed to encapsulate opcodes
 * (instruction numbers) of the bytecode, with their mnemonics.
 * Extension opcode: INITIAL_LOCAL.
 */
public interface Opcodes {
	/** Ascii names of the opcodes. */
	public final static char[][] MNEMONICS = {
        {'n','o','p'},                  //00
        {'a','c','o','n','s','t','_','n','u','l','l'},     //01
        {'i','c','o','n','s','t','_','m','1'},
        {'i','c','o','n','s','t','_','0'},
        {'i','c','o','n','s','t','_','1'},
        {'i','c','o','n','s','t','_','2'},
        {'i','c','o','n','s','t','_','3'},
        {'i','c','o','n','s','t','_','4'},
        {'i','c','o','n','s','t','_','5'},
        {'l','c','o','n','s','t','_','0'},//09
        {'l','c','o','n','s','t','_','1'},
        {'f','c','o','n','s','t','_','0'},//11
        {'f','c','o','n','s','t','_','1'},
        {'f','c','o','n','s','t','_','2'},//13
        {'d','c','o','n','s','t','_','0'},
        {'d','c','o','n','s','t','_','1'},//15
        {'b','i','p','u','s','h'},
        {'s','i','p','u','s','h'},
        {'l','d','c'},                  //18
        {'l','d','c','_','w'},
        {'l','d','c','2','_','w'},

        {'i','l','o','a','d'},          //21
        {'l','l','o','a','d'},
        {'f','l','o','a','d'},
        {'d','l','o','a','d'},
        {'a','l','o','a','d'},
        {'i','l','o','a','d','_','0'},  //26
        {'i','l','o','a','d','_','1'},
        {'i','l','o','a','d','_','2'},
        {'i','l','o','a','d','_','3'},
        {'l','l','o','a','d','_','0'},  //30
        {'l','l','o','a','d','_','1'},
        {'l','l','o','a','d','_','2'},
        {'l','l','o','a','d','_','3'},
        {'f','l','o','a','d','_','0'},  //34
        {'f','l','o','a','d','_','1'},
        {'f','l','o','a','d','_','2'},
        {'f','l','o','a','d','_','3'},
        {'d','l','o','a','d','_','0'},  //38
        {'d','l','o','a','d','_','1'},
        {'d','l','o','a','d','_','2'},
        {'d','l','o','a','d','_','3'},
        {'a','l','o','a','d','_','0'},  //42
        {'a','l','o','a','d','_','1'},
        {'a','l','o','a','d','_','2'},
        {'a','l','o','a','d','_','3'},

        {'i','a','l','o','a','d'},      //46
        {'l','a','l','o','a','d'},
        {'f','a','l','o','a','d'},
        {'d','a','l','o','a','d'},
        {'a','a','l','o','a','d'},      //50
        {'b','a','l','o','a','d'},
        {'c','a','l','o','a','d'},
        {'s','a','l','o','a','d'},      //53

        {'i','s','t','o','r','e'},      //54
        {'l','s','t','o','r','e'},
        {'f','s','t','o','r','e'},
        {'d','s','t','o','r','e'},
        {'a','s','t','o','r','e'},      //58
        {'i','s','t','o','r','e','_','0'},
        {'i','s','t','o','r','e','_','1'},
        {'i','s','t','o','r','e','_','2'},
        {'i','s','t','o','r','e','_','3'},
        {'l','s','t','o','r','e','_','0'},//63
        {'l','s','t','o','r','e','_','1'},
        {'l','s','t','o','r','e','_','2'},
        {'l','s','t','o','r','e','_','3'},
        {'f','s','t','o','r','e','_','0'},//67
        {'f','s','t','o','r','e','_','1'},
        {'f','s','t','o','r','e','_','2'},
        {'f','s','t','o','r','e','_','3'},
        {'d','s','t','o','r','e','_','0'},//71
        {'d','s','t','o','r','e','_','1'},
        {'d','s','t','o','r','e','_','2'},
        {'d','s','t','o','r','e','_','3'},
        {'a','s','t','o','r','e','_','0'},//75
        {'a','s','t','o','r','e','_','1'},
        {'a','s','t','o','r','e','_','2'},
        {'a','s','t','o','r','e','_','3'},

        {'i','a','s','t','o','r','e'},    //79
        {'l','a','s','t','o','r','e'},
        {'f','a','s','t','o','r','e'},
        {'d','a','s','t','o','r','e'},
        {'a','a','s','t','o','r','e'},    //83
        {'b','a','s','t','o','r','e'},
        {'c','a','s','t','o','r','e'},
        {'s','a','s','t','o','r','e'},    //86

        {'p','o','p'},                    //87
        {'p','o','p','2'},

        {'d','u','p'},                    //89
        {'d','u','p','_','x','1'},
        {'d','u','p','_','x','2'},

        {'d','u','p','2'},                //92
        {'d','u','p','2','_','x','1'},
        {'d','u','p','2','_','x','2'},

        {'s','w','a','p'},                //95

        {'i','a','d','d'},                //96
        {'l','a','d','d'},                //97
        {'f','a','d','d'},                //98
        {'d','a','d','d'},                //99

        {'i','s','u','b'},                //100
        {'l','s','u','b'},                //101
        {'f','s','u','b'},                //102
        {'d','s','u','b'},                //103

        {'i','m','u','l'},                //104
        {'l','m','u','l'},                //105
        {'f','m','u','l'},                //106
        {'d','m','u','l'},                //107

        {'i','d','i','v'},                //108
        {'l','d','i','v'},                //109
        {'f','d','i','v'},                //110
        {'d','d','i','v'},                //111

        {'i','r','e','m'},                //112
        {'l','r','e','m'},                //113
        {'f','r','e','m'},                //114
        {'d','r','e','m'},                //115

        {'i','n','e','g'},                //116
        {'l','n','e','g'},                //117
        {'f','n','e','g'},                //118
        {'d','n','e','g'},                //119

        {'i','s','h','l'},                //120
        {'l','s','h','l'},                //121
        {'i','s','h','r'},                //122
        {'l','s','h','r'},                //123
        {'i','u','s','h','r'},            //124
        {'l','u','s','h','r'},            //125

        {'i','a','n','d'},                //126
        {'l','a','n','d'},                //127
        {'i','o','r'},                    //-128
        {'l','o','r'},                    //-127
        {'i','x','o','r'},                //-126
        {'l','x','o','r'},                //-125

        {'i','i','n','c'},                //-124

        {'i','2','l'},                    //-123
        {'i','2','f'},                    //-122
        {'i','2','d'},                    //-121
        {'l','2','i'},                    //-120
        {'l','2','f'},                    //-119
        {'l','2','d'},                    //-118
        {'f','2','i'},                    //-117
        {'f','2','l'},                    //-116
        {'f','2','d'},                    //-115
        {'d','2','i'},                    //-114
        {'d','2','l'},                    //-113
        {'d','2','f'},                    //-112

        {'i','2','b'},                    //-111
        {'i','2','c'},                    //-110
        {'i','2','s'},                    //-109

        {'l','c','m','p'},                //-108
        {'f','c','m','p','l'},            //-107
        {'f','c','m','p','g'},            //-106
        {'d','c','m','p','l'},            //-105
        {'d','c','m','p','g'},            //-104

        {'i','f','e','q'},                //-103
        {'i','f','n','e'},                //-102
        {'i','f','l','t'},                //-101
        {'i','f','g','e'},                //-100
        {'i','f','g','t'},                //-99
        {'i','f','l','e'},                //-98

        {'i','f','_','i','c','m','p','e','q'},    //-97
        {'i','f','_','i','c','m','p','n','e'},    //-96
        {'i','f','_','i','c','m','p','l','t'},    //-95
        {'i','f','_','i','c','m','p','g','e'},    //-94
        {'i','f','_','i','c','m','p','g','t'},    //-93
        {'i','f','_','i','c','m','p','l','e'},    //-92
        {'i','f','_','a','c','m','p','e','q'},    //-91
        {'i','f','_','a','c','m','p','n','e'},    //-90

        {'g','o','t','o'},                //-89
        {'j','s','r'},                    //-88
        {'r','e','t'},                    //-87
        {'t','a','b','l','e','s','w','i','t','c','h'},//-86
        {'l','o','o','k','u','p','s','w','i','t','c','h'},//-85

        {'i','r','e','t','u','r','n'},    //-84
        {'l','r','e','t','u','r','n'},    //-83
        {'f','r','e','t','u','r','n'},    //-82
        {'d','r','e','t','u','r','n'},    //-81
        {'a','r','e','t','u','r','n'},    //-80
        {'r','e','t','u','r','n'},        //-79

        {'g','e','t','s','t','a','t','i','c'},    //-78
        {'p','u','t','s','t','a','t','i','c'},    //-77
        {'g','e','t','f','i','e','l','d'},        //-76
        {'p','u','t','f','i','e','l','d'},        //-75
        {'i','n','v','o','k','e','v','i','r','t','u','a','l'},//-74
        {'i','n','v','o','k','e','s','p','e','c','i','a','l'},//-73
        {'i','n','v','o','k','e','s','t','a','t','i','c'},    //-72
        {'i','n','v','o','k','e','i','n','t','e','r','f','a','c','e'},//-71

        {'x','x','x','u','n','u','s','e','d','x','x','x'},//-70

        {'n','e','w'},                    //-69
        {'n','e','w','a','r','r','a','y'},//-68
        {'a','n','e','w','a','r','r','a','y'},    //-67
        {'a','r','r','a','y','l','e','n','g','t','h'},   //-66
        {'a','t','h','r','o','w'},        //-65
        {'c','h','e','c','k','c','a','s','t'},    //-64
        {'i','n','s','t','a','n','c','e','o','f'},   //-63
        {'m','o','n','i','t','o','r','e','n','t','e','r'},//-62
        {'m','o','n','i','t','o','r','e','x','i','t'},//-61
        {'w','i','d','e'},                //-60
        {'m','u','l','t','i','a','n','e','w','a','r','r','a','y'},//-59
        {'i','f','n','u','l','l'},        //-58
        {'i','f','n','o','n','n','u','l','l'},    //-57
        {'g','o','t','o','_','w'},        //-56
        {'j','s','r','_','w'},            //-55
        {'b','r','e','a','k','p','o','i','n','t'},//-54
        {'i','n','i','t','i','a','l','L','o','c','a','l'},//-53

        null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null,

        {'i','m','p','d','e','p','1'},  //-2
        {'i','m','p','d','e','p','2'}   //-1
    };

	/** Null pointer. */
	public final static byte ACONST_NULL = 1;
	/** -1. */
	public final static byte ICONST_M1 = 2;
	/** 0. */
	public final static byte ICONST_0 = 3;
	/** 1. */
	public final static byte ICONST_1 = 4;
	/** 2. */
	public final static byte ICONST_2 = 5;
	/** 3. */
	public final static byte ICONST_3 = 6;
	/** 4. */
	public final static byte ICONST_4 = 7;
	/** 5. */
	public final static byte ICONST_5 = 8;
	/** 0 long. */
	public final static byte LCONST_0 = 9;
	/** 1 long. */
	public final static byte LCONST_1 = 10;
	/** 0 float. */
	public final static byte FCONST_0 = 11;
	/** 1 float. */
	public final static byte FCONST_1 = 12;
	/** 2 float. */
	public final static byte FCONST_2 = 13;
	/** 0 double. */
	public final static byte DCONST_0 = 14;
	/** 1 double. */
	public final static byte DCONST_1 = 15;
	/** Push one byte sign-extended onto the stack. */
	public final static byte BIPUSH = 16;
	/** Push two bytes sign-extended onto the stack. */
	public final static byte SIPUSH = 17;
	/** Load item from constant pool. */
	public final static byte LDC = 18;
	/** Load item from constant pool (wide index). */
	public final static byte LDC_W = 19;
	/** Load double or long from constant pool (wide index). */
	public final static byte LDC2_W = 20;
	/** Load int from variable. */
	public final static byte ILOAD = 21;
	/** Load long from variable. */
	public final static byte LLOAD = 22;
	/** Load float from variable. */
	public final static byte FLOAD = 23;
	/** Load double from variable. */
	public final static byte DLOAD = 24;
	/** Load reference from variable. */
	public final static byte ALOAD = 25;
	/** Load int 0 from variable. */
	public final static byte ILOAD_0 = 26;
	/** Load int 1 from variable. */
	public final static byte ILOAD_1 = 27;
	/** Load int 2 from variable. */
	public final static byte ILOAD_2 = 28;
	/** Load int 3 from variable. */
	public final static byte ILOAD_3 = 29;
	/** Load long 0 from variable. */
	public final static byte LLOAD_0 = 30;
	/** Load long 1 from variable. */
	public final static byte LLOAD_1 = 31;
	/** Load long 2 from variable. */
	public final static byte LLOAD_2 = 32;
	/** Load long 3 from variable. */
	public final static byte LLOAD_3 = 33;
	/** Load float 0 from variable. */
	public final static byte FLOAD_0 = 34;
	/** Load float 1 from variable. */
	public final static byte FLOAD_1 = 35;
	/** Load float 2 from variable. */
	public final static byte FLOAD_2 = 36;
	/** Load float 3 from variable. */
	public final static byte FLOAD_3 = 37;
	/** Load double 0 from variable. */
	public final static byte DLOAD_0 = 38;
	/** Load double 1 from variable. */
	public final static byte DLOAD_1 = 39;
	/** Load double 2 from variable. */
	public final static byte DLOAD_2 = 40;
	/** Load double 3 from variable. */
	public final static byte DLOAD_3 = 41;
	/** Load reference 0 from variable. */
	public final static byte ALOAD_0 = 42;
	/** Load reference 1 from variable. */
	public final static byte ALOAD_1 = 43;
	/** Load reference 2 from variable. */
	public final static byte ALOAD_2 = 44;
	/** Load reference 3 from variable. */
	public final static byte ALOAD_3 = 45;
	/** Loads an int from an array. */
	public final static byte IALOAD = 46;
	/** Loads a long from an array. */
	public final static byte LALOAD = 47;
	/** Loads a float from an array. */
	public final static byte FALOAD = 48;
	/** Loads a double from an array. */
	public final static byte DALOAD = 49;
	/** Loads a reference from an array. */
	public final static byte AALOAD = 50;
	/** Loads a byte or boolean from an array. */
	public final static byte BALOAD = 51;
	/** Loads a char from an array. */
	public final static byte CALOAD = 52;
	/** Loads short from array. */
	public final static byte SALOAD = 53;
    /** Store int into variable. */
    public final static byte ISTORE = 54;
    /** Store long into variable. */
    public final static byte LSTORE = 55;
    /** Store float into variable. */
    public final static byte FSTORE = 56;
    /** Store double into variable. */
    public final static byte DSTORE = 57;
    /** Store reference into variable. */
    public final static byte ASTORE = 58;
    /** Store int 0 into variable 0. */
    public final static byte ISTORE_0 = 59;
    /** Store int 1 into variable 1. */
    public final static byte ISTORE_1 = 60;
    /** Store int 2 into variable 2. */
    public final static byte ISTORE_2 = 61;
    /** Store int 3 into variable 3. */
    public final static byte ISTORE_3 = 62;
    /** Store a long 0 into a variable. */
    public final static byte LSTORE_0 = 63;
    /** Store a long 1 into a variable. */
    public final static byte LSTORE_1 = 64;
    /** Store a long 2 into a variable. */
    public final static byte LSTORE_2 = 65;
    /** Store a long 3 into a variable. */
    public final static byte LSTORE_3 = 66;
    /** Store a float 0 into variable 0. */
    public final static byte FSTORE_0 = 67;
    /** Store a float 1 into variable 1. */
    public final static byte FSTORE_1 = 68;
    /** Store a float 2 into variable 2. */
    public final static byte FSTORE_2 = 69;
    /** Store a float 3 into variable 3. */
    public final static byte FSTORE_3 = 70;
    /** Store a double 0 into variable 0. */
    public final static byte DSTORE_0 = 71;
    /** Store a double 1 into variable 1. */
    public final static byte DSTORE_1 = 72;
    /** Store a double 2 into variable 2. */
    public final static byte DSTORE_2 = 73;
    /** Store a double 3 into variable 3. */
    public final static byte DSTORE_3 = 74;
    /** Store a reference 0 into variable 0. */
    public final static byte ASTORE_0 = 75;
    /** Store a reference 1 into variable 1. */
    public final static byte ASTORE_1 = 76;
    /** Store a reference 2 into variable 2. */
    public final static byte ASTORE_2 = 77;
    /** Store a reference 3 into variable 3. */
    public final static byte ASTORE_3 = 78;
    /** Store an integer into an array. */
    public final static byte IASTORE = 79;
    /** Store a long into an array. */
    public final static byte LASTORE = 80;
    /** Store a float into an array. */
    public final static byte FASTORE = 81;
    /** Store a double into an array. */
    public final static byte DASTORE = 82;
    /** Store a reference into an array. */
    public final static byte AASTORE = 83;
    /** Stroe a byte into an array. */
    public final static byte BASTORE = 84;
    /** Store a char into an array. */
    public final static byte CASTORE = 85;
    /** Store short to array. */
    public final static byte SASTORE = 86;
    /** Pop the top operand stack value. */
    public final static byte POP = 87;
    /** Pop the two top operand stack values. */
    public final static byte POP2= 88;
    /** Duplicate the top operand stack value. */
    public final static byte DUP = 89;
    /** Duplicate the top operand stack value and insert two values down. */
    public final static byte DUP_X1 = 90;
    /** Duplicate the top operand stack value and insert two or three values down. */
    public final static byte DUP_X2 = 91;
    /** Duplicate the top one or two operand stack values. */
    public final static byte DUP2 = 92;
    /** Duplicate the top one or two operand stack values and insert two or three down. */
    public final static byte DUP2_X1 = 93;
    /** Duplicate the top one or two operand stack values and insert two or three values down. */
    public final static byte DUP2_X2 = 94;
    /** Swap the top two operand stack values. */
    public final static byte SWAP = 95;
    /** Add two ints. */
    public final static byte IADD = 96;
    /** Add two longs. */
    public final static byte LADD = 97;
    /** Add two floats. */
    public final static byte FADD = 98;
    /** Add two double. */
    public final static byte DADD = 99;
    /** Substract two ints. */
    public final static byte ISUB = 100;
    /** Substract two longs. */
    public final static byte LSUB = 101;
    /** Substract two floats. */
    public final static byte FSUB = 102;
    /** Substract two double. */
    public final static byte DSUB = 103;
    /** Multiply two ints. */
    public final static byte IMUL = 104;
    /** Multiply two longs. */
    public final static byte LMUL = 105;
    /**Multiply two floats. */
    public final static byte FMUL = 106;
    /** Multiply two doubles. */
    public final static byte DMUL = 107;
    /** Divide two ints. */
    public final static byte IDIV = 108;
    /** Divide two longs. */
    public final static byte LDIV = 109;
    /** Divide two floats. */
    public final static byte FDIV = 110;
    /** Divide two doubles. */
    public final static byte DDIV = 111;
    /** Remainder of int division. */
    public final static byte IREM = 112;
    /** Remainder of long division. */
    public final static byte LREM = 113;
    /** Remainder of float division. */
    public final static byte FREM = 114;
    /** Remainder of double division. */
    public final static byte DREM = 115;
    /** Negate int. */
    public final static byte INEG = 116;
    /** Negate long. */
    public final static byte LNEG = 117;
    /** Negate float. */
    public final static byte FNEG = 118;
    /** Negate double. */
    public final static byte DNEG = 119;
    /** Shift left int. */
    public final static byte ISHL = 120;
    /** Shift left long. */
    public final static byte LSHL = 121;
    /** Arithmetic shift right int. */
    public final static byte ISHR = 122;
    /** Arithmetic shift right long. */
    public final static byte LSHR = 123;
    /** Logical shift right int. */
    public final static byte IUSHR = 124;
    /** Logical shift right long. */
    public final static byte LUSHR = 125;
    /** Boolean AND int. */
    public final static byte IAND = 126;
    /** Boolean AND long. */
    public final static byte LAND = 127;
    /** Boolean OR int. */
	public final static byte IOR = -128;
    /** Boolean OR long. */
	public final static byte LOR = -127;
    /** Boolean XOR int. */
	public final static byte IXOR = -126;
    /** Boolean XOR long. */
	public final static byte LXOR = -125;
   /**  Increment variable by constant. */
    public final static byte IINC = -124;
    /** Convert int to long. */
	public final static byte I2L = -123;
    /** Convert int to float. */
	public final static byte I2F = -122;
    /** Convert int to double. */
	public final static byte I2D = -121;
    /** Convert long to int. */
	public final static byte L2I = -120;
    /** Convert long to float. */
	public final static byte L2F = -119;
    /** Convert long to double. */
	public final static byte L2D = -118;
    /** Convert float to int. */
	public final static byte F2I = -117;
    /** Convert float to long. */
	public final static byte F2L = -116;
    /** Convert float to double. */
	public final static byte F2D = -115;
    /** Convert double to int. */
	public final static byte D2I = -114;
    /** Convert double to long. */
	public final static byte D2L = -113;
    /** Convert double to float. */
	public final static byte D2F = -112;
    /** Convert int to byte. */
	public final static byte I2B = -111;
    /** Convert int to character. */
	public final static byte I2C = -110;
    /** Convert int to short. */
	public final static byte I2S = -109;
    /** Compare long. */
	public final static byte LCMP = -108;
    /** Compare float (less if Nan). */
	public final static byte FCMPL = -107;
    /** Compare float (greater if Nan). */
	public final static byte FCMPG = -106;
    /** Compare double (less if Nan). */
	public final static byte DCMPL = -105;
    /** Compare double (greater if Nan). */
	public final static byte DCMPG = -104;
    /** Branch if int comparison with zero succeeds (==). */
	public final static byte IFEQ = -103;
    /** Branch if int comparison with zero succeeds (!=). */
	public final static byte IFNE = -102;
    /** Branch if int comparison with zero succeeds (<). */
	public final static byte IFLT = -101;
    /** Branch if int comparison with zero succeeds (>=). */
	public final static byte IFGE = -100;
    /** Branch if int comparison with zero succeeds (>). */
	public final static byte IFGT = -99;
    /** Branch if int comparison with zero succeeds (<=). */
	public final static byte IFLE = -98;
    /** Branch if int comparison succeeds (==). */
	public final static byte IF_ICMPEQ = -97;
    /** Branch if int comparison succeeds (!=). */
	public final static byte IF_ICMPNE = -96;
    /** Branch if int comparison succeeds (<). */
	public final static byte IF_ICMPLT = -95;
    /** Branch if int comparison succeeds (>=). */
	public final static byte IF_ICMPGE = -94;
    /** Branch if int comparison succeeds (>). */
	public final static byte IF_ICMPGT = -93;
    /** Branch if int comparison succeeds (<=). */
	public final static byte IF_ICMPLE = -92;
    /** Branch if reference comparison succeeds (==). */
	public final static byte IF_ACMPEQ = -91;
    /** Branch if reference comparison succeeds (!=). */
	public final static byte IF_ACMPNE = -90;
    /** Branch always. */
	public final static byte GOTO = -89;
    /** Jump subroutine (transient!). */
	public final static byte JSR = -88;
    /** Return from subroutine (transient!). */
	public final static byte RET = -87;
    /** Access jump table by index and jump. */
	public final static byte TABLESWITCH = -86;
    /** Access jump table by key match and jump. */
	public final static byte LOOKUPSWITCH = -85;
	/** Return int from subroutine. */
    public final static byte IRETURN = -84;
    /**Return long from subroutine. */
    public final static byte LRETURN = -83;
    /**Return float from subroutine. */
    public final static byte FRETURN = -82;
    /** ReturnDdouble from subroutine. */
    public final static byte DRETURN = -81;
   /**  Return from subroutine (return a reference). */
    public final static byte ARETURN = -80;
    /**  Return from subroutine. */
    public final static byte RETURN = -79;
   /**  Get static field from class. */
    public final static byte GETSTATIC = -78;
   /**  Set static field in class. */
    public final static byte PUTSTATIC = -77;
    /**  Fetch field from object. */
    public final static byte GETFIELD = -76;
    /**  Set field in object. */
    public final static byte PUTFIELD = -75;
    /**  Invoke instance method, dispatch based on class. */
    public final static byte INVOKEVIRTUAL = -74;
    /**  Invoke instance method, special handling. */
    public final static byte INVOKESPECIAL = -73;
    /**  Unused (reserved instruction). */
    public final static byte XXXUNUSED = -70;
    /**  Invoke a class (static) method. */
    public final static byte INVOKESTATIC = -72;
    /**  Invoke interface method. */
    public final static byte INVOKEINTERFACE = -71;
    /**  Create a new object. */
    public final static byte NEW = -69;
    /**  Create new array of basic type. */
    public final static byte NEWARRAY = -68;
    /**  Create new array of reference. */
    public final static byte ANEWARRAY = -67;
    /**  Get length of an array. */
    public final static byte ARRAYLENGTH = -66;
    /**  Throw an exception or error. */
    public final static byte ATHROW = -65;
    /**  Check whether object is of given type. */
    public final static byte CHECKCAST = -64;
    /**  Determine if object is of given type. */
    public final static byte INSTANCEOF = -63;
    /**  Enter monitored region for this object. */
    public final static byte MONITORENTER = -62;
    /**  Exit monitored region for this object. */
    public final static byte MONITOREXIT = -61;
    /**  WIDE extension. */
    public final static byte WIDE = -60;
    /**  Create a multi-dimensionnal array. */
    public final static byte MULTIANEWARRAY = -59;
    /**  Branch if reference is null. */
    public final static byte IFNULL = -58;
    /**  Branch if reference not null. */
    public final static byte IFNONNULL = -57;
    /**  Branch always (wide index). */
    public final static byte GOTO_W = -56;
    /**  Jump subroutine (wide index, transient!). */
    public final static byte JSR_W = -55;
    /** BREAKPOINT is a "reserved" opcode for a variety of potential breakpoint implementations,
     *  it is compiled to the same instruction number.
     *  */
    public final static byte BREAKPOINT = -54;  
    /** Extension opcode: initial local. */
    public final static byte INITIAL_LOCAL = -53;  

	/** No operation. */
	public final static byte NOP = 0;

    /** Implementation-dependent. */
    public final static byte IMPDEP1 = -2;

    /** Implementation-dependent. */
    public final static byte IMPDEP2 = -1;
 }
