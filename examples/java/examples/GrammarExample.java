package examples;

import java.nio.file.Files;
import java.nio.file.Path;

import com.ixdator.grammar.model.Grammar;

/**
 * Example of the grammar model: generates the Java source of the parser of the bootstrap grammar (the grammar of
 * grammars), with the default aliases of the terminals, and prints it or writes it to the file named on the
 * command line.
 */
public class GrammarExample
{
    public static void main(String[] args) throws Exception
    {
        Grammar grammar = Grammar.createBootstrapGrammar();
        grammar.loadDefaultOptions();
        grammar.parseOptionLines(new String[] { "parserName GrammarParser", "import com.ixdator.grammar.model.*", "ErrorLevel 1" });
        String source = grammar.generateSource().replace('\r', '\n');
        if (args.length == 0)
            System.out.println(source);
        else
            Files.writeString(Path.of(args[0]), source);
    }
}
