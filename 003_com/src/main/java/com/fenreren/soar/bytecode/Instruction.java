/*
 * Decodes one instruction in place from its class file's bytes: the constructor fixes the opcode's
 * absolute position and the read methods take operand positions relative to it, big-endian.
 * length() lets a caller step to the next instruction, targets() gives branch and switch pcs
 * relative to the method, and accept() dispatches by opcode range.
 */
package com.fenreren.soar.bytecode;

import com.fenreren.soar.errors.BytecodeException;

/**
 * A decoded bytecode instruction of a method: its opcode and offset in the code; its operands are
 * read relative to the opcode byte. A {@code wide} prefix is an instruction of its own, and the
 * instruction after it is marked {@code wide}.
 */
public class Instruction {

	/**
	 * Signed as stored; every opcode test masks it with 0xFF first.
	 */
	public byte opcode;
	public int offset;
	public boolean wide;
	public Method method;
	private final byte[] code;
	/**
	 * Absolute index of the opcode byte: the method's code start plus this offset.
	 */
	private final int base;

	public Instruction(Method method, int offset, boolean wide) {
		this.method = method;
		this.offset = offset;
		this.wide = wide;
		code = method.owner.classData.data;
		base = method.codeOffset + offset;
		opcode = code[base];
	}

	public byte readByte(int at) {
		return code[base + at];
	}

	public char readUnsignedByte(int at) {
		return (char) (code[base + at] & 0xFF);
	}

	/**
	 * The high byte keeps its sign and the low byte is masked: bytes 0xFF 0xFE give -2, or 65534
	 * through readUnsignedShort.
	 */
	public short readShort(int at) {
		return (short) (code[base + at] << 8 | code[base + at + 1] & 0xFF);
	}

	public char readUnsignedShort(int at) {
		return (char) readShort(at);
	}

	/**
	 * The low half is read unsigned so its sign cannot spill into the high half.
	 */
	public int readInt(int at) {
		return readShort(at) << 16 | readUnsignedShort(at + 2);
	}

	/** The length in bytes, switch padding included. */
	public int length() {
		int op = opcode & 0xFF;
		switch (op) {
		case 16: case 18: case 21: case 22: case 23: case 24: case 25: case 54: case 55: case 56: case 57: case 58:
		case 169: case 188:
			return wide ? 3 : 2;
		case 132:
			return wide ? 5 : 3;
		case 185: case 186: case 200: case 201:
			return 5;
		case 197:
			return 4;
		case 170: case 171: {
			// Switch operands start at the next multiple of 4 after the opcode: at offset 5,
			// (5+1+3)&~3 = 8, so padding is 3. Tableswitch holds default, low, high and high-low+1
			// jump words; lookupswitch holds default, npairs and 8-byte pairs.
			int padding = (offset + 1 + 3 & ~3) - offset;
			return op == 170 ? padding + 12 + 4 * (readInt(padding + 8) - readInt(padding + 4) + 1)
					: padding + 8 + 8 * readInt(padding + 4);
		}
		default:
			return op == 17 || op == 19 || op == 20 || op >= 153 && op <= 168 || op >= 178 && op <= 184 || op == 187
					|| op == 189 || op == 192 || op == 193 || op == 198 || op == 199 ? 3 : 1;
		}
	}

	/** The pcs this instruction branches or switches to (none for the other instructions). */
	public int[] targets() {
		int op = opcode & 0xFF;
		if (op >= 153 && op <= 168 || op == 198 || op == 199) {
			return new int[] { offset + readShort(1) };
		}
		if (op == 200 || op == 201) {
			return new int[] { offset + readInt(1) };
		}
		if (op != 170 && op != 171) {
			return new int[0];
		}
		int padding = (offset + 1 + 3 & ~3) - offset;
		int n = op == 170 ? readInt(padding + 8) - readInt(padding + 4) + 1 : readInt(padding + 4);
		int[] targets = new int[n + 1];
		// The default target goes last, at index n; a lookupswitch jump word is the second word of
		// each pair.
		targets[n] = offset + readInt(padding);
		for (int i = 0; i < n; i++) {
			targets[i] = offset + readInt(padding + (op == 170 ? 12 + 4 * i : 12 + 8 * i));
		}
		return targets;
	}

	/** True when control never goes on to the next instruction: goto, ret, switch, return, athrow. */
	public boolean endsFlow() {
		int op = opcode & 0xFF;
		// Covers goto, goto_w, athrow and 169-177: ret, both switches and the returns.
		return op == 167 || op == 200 || op >= 169 && op <= 177 || op == 191;
	}

	public void accept(InstructionVisitor visitor) {
		// The tests rely on their order: negations 116-119 and iinc 132 are taken before the
		// binary range, and compares 148-152 before the conversions; 168, 169, 186, 201 and
		// undefined opcodes reach the throw.
		int op = opcode & 0xFF;
		if (op == 0) visitor.visitNop(this);
		else if (op <= 20) visitor.visitConstant(this);
		else if (op <= 45) visitor.visitLoad(this);
		else if (op <= 53) visitor.visitArrayLoad(this);
		else if (op <= 78) visitor.visitStore(this);
		else if (op <= 86) visitor.visitArrayStore(this);
		else if (op <= 95) visitor.visitStackOperation(this);
		else if (op >= 116 && op <= 119 || op == 132) visitor.visitUnaryOperation(this);
		else if (op <= 131 || op >= 148 && op <= 152) visitor.visitBinaryOperation(this);
		else if (op <= 147) visitor.visitConversion(this);
		else if (op <= 166 || op == 198 || op == 199) visitor.visitConditionalBranch(this);
		else if (op == 167 || op == 200) visitor.visitGoto(this);
		else if (op == 170) visitor.visitTableSwitch(this);
		else if (op == 171) visitor.visitLookupSwitch(this);
		else if (op >= 172 && op <= 177) visitor.visitReturn(this);
		else if (op == 178) visitor.visitGetStatic(this);
		else if (op == 179) visitor.visitPutStatic(this);
		else if (op == 180) visitor.visitGetField(this);
		else if (op == 181) visitor.visitPutField(this);
		else if (op >= 182 && op <= 185) visitor.visitInvoke(this);
		else if (op == 187) visitor.visitNew(this);
		else if (op == 188 || op == 189) visitor.visitNewArray(this);
		else if (op == 190) visitor.visitArrayLength(this);
		else if (op == 191) visitor.visitThrow(this);
		else if (op == 192) visitor.visitCheckCast(this);
		else if (op == 193) visitor.visitInstanceOf(this);
		else if (op == 194 || op == 195) visitor.visitMonitor(this);
		else if (op == 196) visitor.visitWide(this);
		else if (op == 197) visitor.visitMultiNewArray(this);
		else throw new BytecodeException().at(method.toDisplayString(), offset)
				.withMessage("opcode " + op + " (jsr, ret or invokedynamic) is not supported");
	}
}
