package com.ixdator.grammar.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrammarTest {
	/** A list of items: names, [ names ] joined by +, { sums } with an optional - sign; in the bootstrap syntax. */
	static final String LIST_GRAMMAR = "String list = <LeftParenthesis> item* <RightParenthesis> <EOF> #return item_array == null ? \"\" : String.join(\" \", item_array);# ;\r"
			+ "String item = <Identifier> #return scanner.getIdentifier();# | <LeftBraket> word word+ <RightBraket> #return String.join(\"+\", word_array);#"
			+ " | <LeftBrace> num #int s = num;# ( <Plus> num )* sign <RightBrace> #for (int n : num_array) s += n; return \"\" + s * sign;# ;\r"
			+ "String word = <Identifier> #return scanner.getIdentifier();# ;\r" + "int num = <Identifier> #return Integer.parseInt(scanner.getIdentifier());# ;\r"
			+ "int sign = <Minus> #return -1;# | #return 1;# ;\r";

	@TempDir
	Path dir;

	/** Writes the source of the public class name, compiles it against the model and the scanner, loads it. */
	Class<?> compile(String name, String source) throws Exception {
		Files.writeString(dir.resolve(name + ".java"), source);
		StringWriter errors = new StringWriter();
		// These are the locations of Grammar and TokenScanner, so the generated source compiles
		// against the model and the scanner.
		String classPath = Grammar.class.getProtectionDomain().getCodeSource().getLocation().getPath() + java.io.File.pathSeparator
				+ TokenScanner.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		boolean compiled = ToolProvider.getSystemJavaCompiler().getTask(errors, null, null, java.util.List.of("-d", dir.toString(), "-cp", classPath), null,
				ToolProvider.getSystemJavaCompiler().getStandardFileManager(null, null, null).getJavaFileObjects(dir.resolve(name + ".java").toFile())).call();
		// Compiler diagnostics go into errors and are shown if compiling fails.
		assertTrue(compiled, errors.toString());
		// The test's loader is the parent, so the loaded class shares Grammar and TokenScanner
		// with the test.
		return new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader()).loadClass(name);
	}

	/** Runs the start rule of a generated parser on the text. */
	static Object parse(Class<?> parser, String start, String text, Grammar grammar) throws Throwable {
		Object p = parser.getConstructor().newInstance();
		// The aliases tell the scanner which terminal each punctuation character is.
		parser.getMethod("read", String.class, java.util.Map.class).invoke(p, text, grammar.aliases);
		try {
			return parser.getMethod(start).invoke(p);
		} catch (InvocationTargetException e) {
			// Unwrapped so callers see the parser's own exception, such as ParseException.
			throw e.getCause();
		}
	}

	/** Reads grammar text with the parser generated from the bootstrap grammar. */
	Grammar readGrammar(String text) throws Throwable {
		Grammar bootstrap = Grammar.createBootstrapGrammar();
		bootstrap.loadDefaultOptions();
		bootstrap.parseOptionLines(new String[] { "import com.ixdator.grammar.model.*", "superclass TokenScanner", "import com.ixdator.grammar.model.TokenScanner" });
		// The bootstrap grammar's parser has a rule named grammar that returns the Grammar read
		// from the text.
		return (Grammar) parse(compile("GeneratedParser", bootstrap.generateSource()), "grammar", text, bootstrap);
	}

	@Test
	void bootstrapParserReadsGrammarText() throws Throwable {
		// Reading and printing must give back the exact text, \r line ends included.
		assertEquals(LIST_GRAMMAR, readGrammar(LIST_GRAMMAR).toString());
	}

	@Test
	void optionsShapeTheSource() {
		Grammar grammar = new Grammar(new Rule[] { new Rule("int", "one", new Production(new Alternative[] { new Alternative(new Term[] { new Terminal("Identifier") }) })) });
		// Options are separated by \r; noExternalClasses keeps the TerminalSymbols interface out
		// of the generated source.
		grammar.parseOptions("package p\rimport java.util.List\rsuperclass S\rparserName P\rAPI one\rnoExternalClasses".toCharArray());
		String source = grammar.generateSource();
		assertTrue(source.startsWith("package p;\rimport java.util.List;\rpublic class P extends S implements TerminalSymbols {\r\r\tpublic int one() {"), source);
		assertFalse(source.contains("interface TerminalSymbols"));
	}

	@Test
	void generatedParserAcceptsAndRejects() throws Throwable {
		Grammar grammar = readGrammar(LIST_GRAMMAR);
		grammar.loadDefaultOptions();
		grammar.parseOptionLines(new String[] { "superclass com.ixdator.grammar.model.TokenScanner", "parserName ListParser", "ErrorLevel 1" });
		Class<?> parser = compile("ListParser", grammar.generateSource());
		// [ b c d ] is joined with +; { 1 + 2 + 3 - } sums to 6 and the minus sign makes it -6.
		assertEquals("a b+c+d -6", parse(parser, "list", "( a [ b c d ] { 1 + 2 + 3 - } )", grammar));
		assertEquals("4", parse(parser, "list", "( { 4 } )", grammar));
		// word word+ needs at least two words, so [ b ] must fail.
		RuntimeException e = assertThrows(RuntimeException.class, () -> parse(parser, "list", "( a [ b ] )", grammar));
		assertEquals("ParseException", e.getClass().getName());
		Method corrections = e.getClass().getMethod("getCorrectionsFor", String[].class);
		Field errors = e.getClass().getField("errors");
		corrections.setAccessible(true);
		errors.setAccessible(true);
		// errors names the rule that failed, word, whose only correction is the terminal
		// Identifier.
		assertArrayEquals(new String[] { "word" }, (String[]) errors.get(e));
		assertArrayEquals(new String[] { "Identifier" }, (String[]) corrections.invoke(e, errors.get(e)));
		// Rule names map to their first terminal (list gives LeftParenthesis, sign gives Minus),
		// and an unknown name such as x is kept as it is.
		assertArrayEquals(new String[] { "LeftParenthesis", "x", "Minus" }, (String[]) corrections.invoke(e, (Object) new String[] { "list", "x", "sign" }));
	}

	@Test
	void booleanRuleCompiles() throws Throwable {
		// A rule with a boolean return type must also compile.
		Grammar grammar = readGrammar("String list = <LeftParenthesis> neg <RightParenthesis> <EOF> #return \"\" + neg;# ;\rboolean neg = <Minus> #return true;# ;\r");
		grammar.loadDefaultOptions();
		grammar.parseOptionLines(new String[] { "superclass com.ixdator.grammar.model.TokenScanner", "parserName FlagParser" });
		assertEquals("true", parse(compile("FlagParser", grammar.generateSource()), "list", "( - )", grammar));
	}

	@Test
	void everyCallOfARepeatedRuleGetsItsArguments() {
		NonTerminal item = new NonTerminal("item", "7");
		item.repeat = Term.Multi;
		Rule list = new Rule("int", "list", new Production(new Alternative[] { new Alternative(new Term[] { item, new Code("return item_array.length;") }) }));
		Rule one = new Rule("int", "item", new Production(new Alternative[] { new Alternative(new Term[] { new Terminal("Identifier"), new Code("return 1;") }) }));
		String source = new Grammar(new Rule[] { list, one }).generateSource();
		// The argument 7 must appear both in the first call and in the repeat loop.
		assertTrue(source.contains("if ((item = item(7)) != 0){") && source.contains("while((item = item(7)) != 0){"));
	}

	@Test
	void inconsistentGrammarFails() {
		// Generation failures are printed to System.out, so it is captured here and restored in
		// finally.
		PrintStream out = System.out;
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		System.setOut(new PrintStream(messages, true));
		try {
			Rule one = new Rule("int", "one", new Production(new Alternative[] { new Alternative(new Term[] { new NonTerminal("two") }) }));
			// Passing the same rule twice is a duplicate name.
			assertTrue(new Grammar(new Rule[] { one, one }).generateSource().startsWith("//generation failure"));
			Rule empty = new Rule("int", "empty", new Production(new Alternative[] { new NoRepeatAlternative(), one.production.alternatives[0] }));
			// An alternative that holds only code still counts as empty, and only the last
			// alternative may be empty.
			empty.production.alternatives[0].terms = new Term[] { new Code("return 1;") };
			assertTrue(new Grammar(new Rule[] { empty }).generateSource().startsWith("//generation failure"));
			// On its own, one refers to two, which is not defined.
			assertTrue(new Grammar(new Rule[] { one }).generateSource().startsWith("//generation failure"));
		} finally {
			System.setOut(out);
		}
		assertEquals("Duplicate rule name : one\nGeneration failure due to grammar inconsistencies\nEmpty alternative before the last one in rule : empty\n"
				+ "Generation failure due to grammar inconsistencies\n\rGeneration Error : \nUndefined rule : two\n", messages.toString());
	}

	@Test
	void terminalWithoutAliasIsAGenerationError() {
		Rule rule = new Rule("int", "one", new Production(new Alternative[] { new Alternative(new Term[] { new Terminal("+") }) }));
		// buildSource throws, whereas generateSource prints the failure and returns text.
		assertEquals("No alias for the terminal : +", assertThrows(GenerationException.class, () -> new Grammar(new Rule[] { rule }).buildSource()).getMessage());
	}
}
