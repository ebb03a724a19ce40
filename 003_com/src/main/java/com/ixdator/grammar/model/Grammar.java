/*
 * Holds an ordered array of rules plus generation options, and turns them into the Java source of
 * a parser class in which each rule becomes a method. Option text goes through parseOptions, which
 * splits it into lines and passes them to parseOptionLines to set the package, imports,
 * superclass, parser name, aliases, error level, API flags and the external-class switch.
 * buildSource checks consistency first, then prepares every production. It registers all rules
 * with one ParserWriter before appending any rule body, then appends the helper members and,
 * unless suppressed, the notes, support code and a ParseException class after the class.
 */
package com.ixdator.grammar.model;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class Grammar extends GrammarBase {
	
	/**
	 * The no-argument constructor leaves this null; createBootstrapGrammar and the Rule[]
	 * constructor fill it, and most methods here index it directly.
	 */
	Rule[] rules;
	
	public String parserName;
	public String packageName;
	public String[] imports;
	public String superClassName;
	/**
	 * Filled only by "alias" option lines, such as "alias <= LowerThanOrEqual", which map "<=" to
	 * "LowerThanOrEqual"; keys and values put here are Strings.
	 */
	public Hashtable aliases;
	/**
	 * A value of -1 leaves the generated mostLikelyCorrections table empty, because
	 * appendParseException fills it only when this is zero or more; the ErrorLevel option sets it.
	 */
	public int errorLevel = -1;
	/**
	 * Set by the noExternalClasses option; when true, buildSource stops after the parser class's
	 * closing brace.
	 */
	public boolean noExternalClasses;

	public Grammar() {
		super();
		// Used as the class name unless a parserName option line replaces it.
		parserName = "GeneratedParser";
		aliases = new Hashtable();
	}

	public Grammar(Rule[] rules) {
		// Calls this() first so the default parser name and the alias table exist before the rules
		// are stored.
		this();
		this.rules = rules;
	}

	/**
	 * buildSource calls this only after isConsistent passes, so productions are never prepared for
	 * a grammar that failed the check.
	 */
	public void prepareProductions() {
		for (int i = 0; i < rules.length; i++)
			rules[i].production.prepare();
	}

	/**
	 * Keeps scanning after the first problem so every message is printed. Each name is compared
	 * with all earlier ones, so three rules named "expr" print three messages, for the pairs 1-0,
	 * 2-0 and 2-1.
	 */
	public boolean isConsistent() {
		boolean consistent = true;
		for (int i = 0; i < rules.length; i++) {
			if (!rules[i].checkConsistency())
				consistent = false;
			for (int j = 0; j < i; j++)
				if (rules[i].name.equals(rules[j].name)) {
					System.out.println("Duplicate rule name : " + rules[i].name);
					consistent = false;
				}
		}
		return consistent;
	}

	@Override
	public String getStartRuleName(GenerationContext context) {
		// The first rule in the array is the start rule.
		return rules[0].getStartRuleName(context);
	}

	public String buildSource() {
		if (!isConsistent()) {
			System.out.println("Generation failure due to grammar inconsistencies");
			// On failure the caller still gets a string, a single Java line comment, instead of
			// parser source.
			return "//generation failure...check and correct the grammar (error messages in System.out)";
		}
		prepareProductions();
		ParserWriter writer = new ParserWriter(this);
		StringBuffer result = new StringBuffer();

		if (packageName != null) {
			result.append("package ");
			result.append(packageName);
			// Generated lines are separated by "\r" alone, here and throughout the output.
			result.append(";\r");
		}

		if (imports != null)
			for (int i = 0; i < imports.length; i++) {
				result.append("import ");
				result.append(imports[i]);
				result.append(";\r");
			}

		result.append("public class ");
		result.append(parserName);
		if (superClassName != null) {
			result.append(" extends ");
			result.append(superClassName);
		}
		// The class implements TerminalSymbols whatever the options say.
		result.append(" implements ");
		result.append("TerminalSymbols {\r");
		if (rules != null) {
			// Every rule is registered before any body is appended, so the writer knows all rules
			// while writing the first one.
			for (int i = 0; i < rules.length; i++)
				rules[i].registerRule(writer);
			for (int i = 0; i < rules.length; i++) {
				rules[i].appendRuleSource(writer, result, 1);
				result.append("\r");
			}
		}
		// The helper members go inside the class body, before its closing brace.
		appendHelperMethods(writer, result, 0);
		result.append("\r}");

		// Anything appended after the closing brace becomes extra top-level types in the same
		// source file.
		if (!noExternalClasses) {
			result.append("\r\r\r//external needed classes/interfaces");
			appendClosing(writer, result, 0);
		}

		return result.toString();
	}

	/**
	 * Wraps buildSource. A GenerationException thrown anywhere in generation is printed and turned
	 * into the same failure comment that buildSource returns for an inconsistent grammar.
	 */
	public String generateSource() {
		try {
			return buildSource();
		} catch (GenerationException e) {
			System.out.println("\rGeneration Error : ");
			System.out.println(e.getMessage());
		}
		return "//generation failure...check and correct the grammar (error messages in System.out)";
	}

	public void appendTokenTypeNotes(StringBuffer result) {
		// The header is written lazily before the first rule whose production has token types, and
		// the footer is written only if that header was written, so a grammar without token types
		// adds nothing.
		boolean chartitleAppended = false;
		for (int i = 0; i < rules.length; i++)
			if (rules[i].production.hasTokenTypes) {
				if (!chartitleAppended) {
					result.append("\r\r//****for beter performance, TokenTypes from a line must have (as much as possible) contiguous values******");
					chartitleAppended = true;
				}
				result.append("\r// ");
				result.append(rules[i].production.tokenTypeNote(rules[i].tokenTypeName));
			}
		if (chartitleAppended)
			result.append("\r//*****************************Try to best tune the TerminalSymbols fields according to these lines********\r ");
	}

	public void appendParseException(StringBuffer w) {
		w.append("\r\r");
		w.append("\rclass ParseException extends java.lang.RuntimeException {");
		w.append("\r\tpublic String[] errors;");
		w.append("\r\t//rulename terminal terminal terminal ....");
		w.append("\r\tpublic static String[][] mostLikelyCorrections = new String[][]{");
		// Each row is the rule name followed by that rule's corrections at errorLevel; rules with
		// no corrections get no row. The trailing commas that follow are legal in Java array
		// initializers.
		if (errorLevel >= 0) {
			for (int i = 0; i < rules.length; i++) {
				String[] corrections = rules[i].getCorrections(errorLevel);
				if (corrections.length > 0) {
					w.append("\r\t\t{\"");
					w.append(rules[i].name);
					w.append("\" , ");
					for (int j = 0; j < corrections.length; j++) {
						w.append("\"");
						w.append(corrections[j]);
						w.append("\" , ");
					}
					w.append("},");
				}
			}
		}
		w.append("};");
		// The generated method makes two passes. The first matches each error against row names,
		// searching from the last row backwards, and counts the output size: an unmatched error
		// counts 1 and a matched one counts its row length minus 1. The second copies either the
		// error itself or the row's corrections. Example: errors {"expr","x"} with a row
		// {"expr","a","b"} give {"a","b","x"}.
		w.append("\r\tpublic String[] getCorrectionsFor(String[] errors){");
		w.append("\r\t\tint[] errorIndex = new int[errors.length];");
		w.append("\r\t\tint size = 0;");
		w.append("\r\t\tfor (int i=0;i<errors.length;i++)");
		w.append("\r\t\t{\tint index=mostLikelyCorrections.length;");
		w.append("\r\t\t\tlabel: for (;--index>=0;)");
		w.append("\r\t\t\t{\tif (mostLikelyCorrections[index][0].equals(errors[i]))");
		w.append("\r\t\t\t\t{\terrorIndex[i]=index;");
		w.append("\r\t\t\t\t\tsize += mostLikelyCorrections[index].length-1;");
		w.append("\r\t\t\t\t\tbreak label;}}");
		w.append("\r\t\t\tif (index<0)");
		w.append("\r\t\t\t{\terrorIndex[i] = -1;\t");
		w.append("\r\t\t\t\tsize++;}}");
		w.append("\r\t\tString[] result = new String[size];");
		w.append("\r\t\tint ptr = 0;");
		w.append("\r\t\tfor (int i=0;i<errors.length;i++)");
		w.append("\r\t\t{\tif (errorIndex[i]<0)");
		w.append("\r\t\t\t{\tresult[ptr++] = errors[i]; }");
		w.append("\r\t\t\telse");
		w.append("\r\t\t\t{\tString[] corrections = mostLikelyCorrections[errorIndex[i]];\t");
		w.append("\r\t\t\t\tSystem.arraycopy(corrections,1,result,ptr,corrections.length-1);");
		w.append("\r\t\t\t\tptr += corrections.length-1;}}");
		w.append("\r\t\treturn result;");
		w.append("\r\t}");
		w.append("\r\tpublic ParseException(String[] errors) { ");
		w.append("\r\t\tthis.errors = errors;}");
		w.append("\r}");
	}

	public void appendHelperMethods(ParserWriter writer, StringBuffer result, int indent) {
		// The tokenType declaration is emitted commented out, so the generated helpers rely on
		// tokenType and scanner being available from elsewhere, such as the superclass.
		result.append("\r\r\t//private int tokenType = -1; //uncomment if not defined in superclass");
		result.append(getAndConsumeTokenTypeCode());
		result.append(getTokenTypeCode());
		// The generated stack starts with 100 slots and pushArrayElement grows it.
		result.append("\r\r\tprivate Object[] arraysStack = new Object[100];");
		result.append("\r\tprivate int arraysStackPtr = -1;");
		result.append(pushArrayElementCode());
	}

	public void appendClosing(ParserWriter writer, StringBuffer result, int indent) {
		appendTokenTypeNotes(result);
		writer.appendSupportCode(result);
		appendParseException(result);
	}

	public String getAndConsumeTokenTypeCode() {
		// The generated method consumes a buffered token whether or not it matches, since it
		// resets tokenType to -1 in both cases. With no buffered token it compares directly with a
		// freshly fetched one and buffers nothing.
		return "\r\tprivate boolean getAndConsumeTokenType(int test){" + "\r\t\tif(tokenType < 0) { // go fetch the next one" + "\r\t\t\treturn test == scanner.getTokenType();}" + "\r\t\telse {" + "\r\t\t\tint result = tokenType;" + "\r\t\t\ttokenType = -1;" + "\r\t\t\treturn test == result;}" + "\r\t}";
	}

	public String getTokenTypeCode() {
		// Unlike getAndConsumeTokenType, this buffers the fetched token and clears the buffer only
		// on a match, so a failed test leaves the token for the next test.
		return "\r\tprivate boolean getTokenType(int test){" + "\r\t\tif(tokenType < 0) { // go fetch the next one" + "\r\t\t\ttokenType = scanner.getTokenType();}" + "\r\t\tif (test==tokenType){" + "\r\t\t\ttokenType = -1;" + "\r\t\t\treturn true;}"
				+ "\r\t\treturn false;" + "\r\t}";
	}

	public String pushArrayElementCode() {
		// Growth happens in the catch block after the pointer has already moved. With 100 slots,
		// the 101st push sets the pointer to 100, allocates 200 slots, copies elements 0 to 99 and
		// stores the new element at index 100.
		return "\r\tprivate void pushArrayElement(Object o){" + "\r\t\ttry{ arraysStack[++arraysStackPtr] = o; }" + "\r\t\tcatch(ArrayIndexOutOfBoundsException e){" + "\r\t\t\tSystem.arraycopy(arraysStack, 0, arraysStack = new Object[arraysStackPtr*2], 0, arraysStackPtr);"
				+ "\r\t\t\tarraysStack[arraysStackPtr] = o;" + "\r\t\t}" + "\r\t}";
	}

	public void loadDefaultOptions() {
		// Parses the built-in alias table exactly as if it were user option text.
		parseOptions(defaultOptionsText().toCharArray());
	}

	public void parseOptions(char[] optionsPartText) {
		// Defaults are loaded only when there is no option text, or when parsing finds no
		// non-empty line; any other option text replaces the default aliases entirely.
		if (optionsPartText == null) {
			loadDefaultOptions();
			return;
		}
		char[] array;
		// Copies the text with one extra '\n' so that a last line without a line end is still
		// flushed by the loop below.
		System.arraycopy(optionsPartText, 0, array = new char[optionsPartText.length + 1], 0, array.length - 1);
		array[array.length - 1] = '\n';

		int i, line0 = 0;
		String[] lines = new String[100];
		int count = -1;
		for (i = 0; i < array.length; i++)
			if (array[i] == '\r' || array[i] == '\n') {
				char[] line;
				System.arraycopy(array, line0, line = new char[i - line0], 0, i - line0);
				line0 = i + 1;
				boolean correctLine = true;
				for (int l = 0; l < line.length; l++)
					if (line[l] == '\r' || line[l] == '\n') {
						correctLine = false;
						break;
					}
				if (correctLine && line.length != 0)
					try {
						// ++count runs before the store fails, so on overflow count is already
						// 100: the array grows to 200, slots 0 to 99 are copied and the line goes
						// into slot 100.
						lines[++count] = new String(line);
					} catch (ArrayIndexOutOfBoundsException e) {
						System.arraycopy(lines, 0, lines = new String[count * 2], 0, count);
						lines[count] = new String(line);
					}
			}
		if (count < 0) {
			loadDefaultOptions();
			return;
		}
		String[] result;
		// Trims the buffer to the count+1 lines actually collected.
		System.arraycopy(lines, 0, result = new String[count + 1], 0, count + 1);

		parseOptionLines(result);
	}

	/**
	 * Each line is split on spaces and tabs, and its first token selects the option. Lines with
	 * too few tokens are skipped silently, extra tokens are ignored, and only unknown keywords are
	 * reported.
	 */
	public void parseOptionLines(String[] array) {
		for (int i = 0; i < array.length; i++) {
			String line = array[i];
			StringTokenizer st = new StringTokenizer(line, " \t");
			String[] strings = new String[st.countTokens()];
			int count = -1;
			while (st.hasMoreTokens())
				strings[++count] = st.nextToken();
			if (strings.length <= 0)
				continue; // empty line
			String option = strings[0];
			if (option.equals("alias")) {
				if (strings.length >= 3)
					aliases.put(strings[1], strings[2]);
			} else if (option.equals("superclass")) {
				if (strings.length >= 2)
					superClassName = strings[1];
			} else if (option.equals("parserName")) {
				if (strings.length >= 2)
					parserName = strings[1];
			} else if (option.equals("import")) {
				// Each import line grows the array by one, so imports keep the order in which they
				// appear in the options.
				if (strings.length >= 2)
					if (imports == null)
						imports = new String[] { strings[1] };
					else {
						int c;
						System.arraycopy(imports, 0, imports = new String[(c = imports.length) + 1], 0, c);
						imports[c] = strings[1];
					}
			} else if (option.equals("package")) {
				if (strings.length >= 2)
					packageName = strings[1];
			} else if (option.equals("ErrorLevel")) {
				if (strings.length >= 2)
					try {
						// A value that is not a number is reported, and errorLevel keeps its
						// previous value.
						errorLevel = new Integer(strings[1]).intValue();
					} catch (NumberFormatException e) {
						System.out.println("Bad option : " + line);
					}
			} else if (option.equals("API")) {
				// Requires rules to be set already. The scan runs from the end, so with duplicate
				// names only the last matching rule is flagged, and an unknown name is ignored
				// without a message.
				if (strings.length >= 2) {
					String name = strings[1];
					int c = rules.length;
					label: while (--c >= 0)
						if (rules[c].name.equals(name)) {
							rules[c].api = true;
							break label;
						}
				}
			} else if (option.equals("noExternalClasses")) {
				// Takes no argument; any tokens after the keyword are ignored.
				noExternalClasses = true;
			} else
				System.out.println("Bad option : " + option);
		}
	}

	public static String defaultOptionsText() {
		// Entries are separated by "\r", and the last entry has none because parseOptions adds a
		// final line end itself.
		return "alias <   LowerThan \r" + "alias <=  LowerThanOrEqual \r" + "alias >   GreaterThan \r" + "alias >=  GreaterThanOrEqual \r" + "alias ==  Equal \r" + "alias !=  NotEqual \r" + "alias +   Plus \r" + "alias -   Minus \r" + "alias *   Multiply \r"
				+ "alias /   Divide \r" + "alias %   Remainder \r" + "alias ++  Incr \r" + "alias --  Decr \r" + "alias <<  LeftShift \r" + "alias >>  RightShift \r" + "alias >>> UnsignedRightShift \r" + "alias ~   BitwiseComplement \r"
				+ "alias &   BitwiseAnd \r" + "alias |   BitwiseOr \r" + "alias ^   BitwiseXor \r" + "alias ?   Question \r" + "alias :   Colon \r" + "alias =   Assignment \r" + "alias !   Not \r" + "alias &&  And \r" + "alias ||  Or \r"
				+ "alias +=  AssignmentPlus \r" + "alias -=  AssignmentMinus \r" + "alias *=  AssignmentMultiply \r" + "alias /=  AssignmentDivide \r" + "alias &=  AssignmentBitwiseAnd \r" + "alias |=  AssignmentBitwiseOr \r"
				+ "alias ^=  AssignmentBitwiseXor \r" + "alias %=  AssignmentRemainder \r" + "alias <<= AssignmentLeftShift \r" + "alias >>= AssignmentRightShift \r" + "alias >>>= AssignemntUnsignedRigthShift \r" + "alias (   LeftParenthesis \r"
				+ "alias )   RightParenthesis \r" + "alias ;   SemiColon \r" + "alias {   LeftBrace \r" + "alias }   RightBrace \r" + "alias [   LeftBraket \r" + "alias ]   RightBraket \r" + "alias .   Dot \r" + "alias ,   Coma ";
	}

	/**
	 * Builds by hand a seven-rule grammar, with "grammar" at index 0 as the start rule. Each
	 * rule's code terms use variables such as rule_array and alternative_array, which are the
	 * names NonTerminal gives to repeated rule references.
	 */
	public static Grammar createBootstrapGrammar() {
		Grammar grammar = new Grammar();
		Rule[] rules = grammar.rules = new Rule[7];
		Rule r;
		Alternative a;

		r = rules[0] = new Rule();
		r.name = "grammar";
		r.returnType = "Grammar";
		r.production = new Production();
		r.production.alternatives = new Alternative[1];
		a = r.production.alternatives[0] = new Alternative();
		a.terms = new Term[3];
		((NonTerminal) (a.terms[0] = new NonTerminal())).ruleName = "rule";
		// MultiOrNull lets "rule" match zero or more times before EOF.
		a.terms[0].repeat = Term.MultiOrNull;
		((Terminal) (a.terms[1] = new Terminal())).symbol = "EOF";
		((Code) (a.terms[2] = new Code())).code = "return new Grammar(rule_array);";

		r = rules[1] = new Rule();
		r.name = "rule";
		r.returnType = "Rule";
		r.production = new Production();
		r.production.alternatives = new Alternative[1];
		a = r.production.alternatives[0] = new Alternative();
		a.terms = new Term[9];
		((Code) (a.terms[0] = new Code())).code = "String type; String ruleName;";
		((Terminal) (a.terms[1] = new Terminal())).symbol = "Identifier";
		((Code) (a.terms[2] = new Code())).code = "type = scanner.getIdentifier();";
		((Terminal) (a.terms[3] = new Terminal())).symbol = "Identifier";
		((Code) (a.terms[4] = new Code())).code = "ruleName = scanner.getIdentifier();";
		((Terminal) (a.terms[5] = new Terminal())).symbol = "=";
		((NonTerminal) (a.terms[6] = new NonTerminal())).ruleName = "production";
		((Terminal) (a.terms[7] = new Terminal())).symbol = ";";
		((Code) (a.terms[8] = new Code())).code = "return new Rule(type,ruleName,production);";

		r = rules[2] = new Rule();
		r.name = "production";
		r.returnType = "Production";
		r.production = new Production();
		r.production.alternatives = new Alternative[1];
		a = r.production.alternatives[0] = new Alternative();
		a.terms = new Term[4];
		((NonTerminal) (a.terms[0] = new NonTerminal())).ruleName = "alternative";
		((Code) (a.terms[1] = new Code())).code = "Alternative first = alternative;";
		((Code) (a.terms[3] = new Code())).code = "return new Production(first,alternative_array);";
		((SeparatedTerms) (a.terms[2] = new SeparatedTerms())).alternative = new Alternative();
		a.terms[2].repeat = Term.MultiOrNull;
		// From here "a" is the nested alternative "| alternative", which the SeparatedTerms above
		// repeats zero or more times.
		a = ((SeparatedTerms) a.terms[2]).alternative;
		a.terms = new Term[2];
		((Terminal) (a.terms[0] = new Terminal())).symbol = "|";
		((NonTerminal) (a.terms[1] = new NonTerminal())).ruleName = "alternative";

		r = rules[3] = new Rule();
		r.name = "alternative";
		r.returnType = "Alternative";
		r.production = new Production();
		r.production.alternatives = new Alternative[1];
		a = r.production.alternatives[0] = new Alternative();
		a.terms = new Term[2];
		NonTerminal termWithMode = (NonTerminal) (a.terms[0] = new NonTerminal());
		termWithMode.ruleName = "termWithMode";
		// Multi requires at least one termWithMode per alternative.
		termWithMode.repeat = Term.Multi;
		((Code) (a.terms[1] = new Code())).code = "return new Alternative(termWithMode_array);";

		r = rules[4] = new Rule();
		r.name = "term";
		r.returnType = "Term";
		r.production = new Production();
		r.production.alternatives = new Alternative[4];
		a = r.production.alternatives[0] = new Alternative();
		a.terms = new Term[4];
		((Terminal) (a.terms[0] = new Terminal())).symbol = "(";
		((NonTerminal) (a.terms[1] = new NonTerminal())).ruleName = "alternative";
		((Terminal) (a.terms[2] = new Terminal())).symbol = ")";
		((Code) (a.terms[3] = new Code())).code = "return new SeparatedTerms(alternative);";
		a = r.production.alternatives[1] = new Alternative();
		a.terms = new Term[5];
		((Terminal) (a.terms[0] = new Terminal())).symbol = "<";
		((Terminal) (a.terms[1] = new Terminal())).symbol = "Identifier";
		((Code) (a.terms[2] = new Code())).code = "String terminalName = scanner.getIdentifier();";
		((Terminal) (a.terms[3] = new Terminal())).symbol = ">";
		((Code) (a.terms[4] = new Code())).code = "return new Terminal(terminalName);";
		a = r.production.alternatives[2] = new Alternative();
		a.terms = new Term[2];
		((Terminal) (a.terms[0] = new Terminal())).symbol = "code";
		((Code) (a.terms[1] = new Code())).code = "return new Code(scanner.getCode());";
		a = r.production.alternatives[3] = new Alternative();
		a.terms = new Term[2];
		((Terminal) (a.terms[0] = new Terminal())).symbol = "Identifier";
		((Code) (a.terms[1] = new Code())).code = "return new NonTerminal(scanner.getIdentifier());";

		r = rules[5] = new Rule();
		r.name = "mode";
		r.returnType = "int";
		r.production = new Production();
		r.production.alternatives = new Alternative[3];
		a = r.production.alternatives[0] = new Alternative();
		a.terms = new Term[2];
		((Terminal) (a.terms[0] = new Terminal())).symbol = "+";
		((Code) (a.terms[1] = new Code())).code = "return Term.Multi;";
		a = r.production.alternatives[1] = new Alternative();
		a.terms = new Term[2];
		((Terminal) (a.terms[0] = new Terminal())).symbol = "*";
		((Code) (a.terms[1] = new Code())).code = "return Term.MultiOrNull;";
		// The third alternative consumes no input and only returns NoRepeat, so "mode" matches
		// even when neither + nor * follows a term.
		a = r.production.alternatives[2] = new NoRepeatAlternative();
		a.terms = new Term[1];
		((Code) (a.terms[0] = new Code())).code = "return Term.NoRepeat;";

		r = rules[6] = new Rule();
		r.name = "termWithMode";
		r.returnType = "Term";
		r.production = new Production();
		r.production.alternatives = new Alternative[1];
		a = r.production.alternatives[0] = new Alternative();
		a.terms = new Term[3];
		((NonTerminal) (a.terms[0] = new NonTerminal())).ruleName = "term";
		((NonTerminal) (a.terms[1] = new NonTerminal())).ruleName = "mode";
		((Code) (a.terms[2] = new Code())).code = "term.repeat=mode; return term;";

		return grammar;
	}

	public static String grammarSpecText() {
		// Written in the grammar notation itself: 'quoted' names are terminals, #...# holds Java
		// code, * and + set repeat modes, [ ] groups an alternative, { } gives an identifier,
		// arguments and terminal to SeparatedTerms, and ; ends a rule.
		return "Grammar grammar = \r" + "\trule* 'EOF' #return new Grammar(rule_array);# ; \r" + "Rule rule = \r" + "\t #String type; String ruleName;# \r" + "\t 'Identifier' #type = scanner.getIdentifier();# \r" + "\t #int dim = 0;# \r" + "\t [ '[' ']' #dim++;#] * \r" + "\t 'Identifier' #ruleName = scanner.getIdentifier();# \r"
				+ "\t arguments\t '=' production ';' #return new Rule(type,dim,ruleName,arguments,production);# ; \r" + "Production production = \r" + "\t{ alternative '|' } #return new Production(alternative_array);# ; \r" + "Alternative alternative = \r"
				+ "\ttermWithMode+ #return new Alternative(termWithMode_array);# ; \r" + "Term term = \r" + "\t'[' alternative ']' #return new SeparatedTerms(alternative);# \r" + "\t| '{' 'Identifier' #String id=scanner.getIdentifier();# \r" + "\t\targuments 'Terminal' #String t=scanner.getTerminal();# '}' #return new SeparatedTerms(id,arguments,t);# \r"
				+ "\t| 'Terminal' #return new Terminal(scanner.getTerminal());# \r" + "\t| 'code' #return new Code(scanner.getCode());#\r" + "\t| 'Identifier' #String id=scanner.getIdentifier();# \r" + "\t   arguments #return new NonTerminal(id,arguments);# ; \r"
				+ "String arguments = \r" + "\t'(' 'code' #String result = scanner.getCode();# ')' #return result;# \r" + "\t| empty #return \"\" ;# ; \r" + "int mode = \r" + "\t'+' #return Term.Multi;# \r" + "\t| '*' #return Term.MultiOrNull;# \r"
				+ "\t|  empty #return Term.NoRepeat;# ; \r" + "Term termWithMode = \r" + "\tterm mode #term.repeat=mode; return term;# ; ";
	}

	@Override
	public void appendRules(StringBuffer buffer) {
		for (int i = 0; i < rules.length; i++) {
			rules[i].appendTo(buffer);
			buffer.append("\r");
		}
	}

}
