package examples;

import java.nio.charset.StandardCharsets;

import com.base.util.ObjectMap;
import com.base.util.SymbolTable;

/**
 * Example of the com.base.util library: interns the parts of class names given on the command line
 * (or of a few known ones), so that equal parts are the same array, and counts each part in an identity map.
 */
public class BaseUtilExample
{
    public static void main(String[] args)
    {
        if (args.length == 0)
            args = new String[] { "java/lang/Object", "java/lang/String", "java/util/List" };
        SymbolTable symbols = new SymbolTable();
        ObjectMap counts = new ObjectMap();
        for (String name : args)
        {
            byte[] utf8 = name.getBytes(StandardCharsets.UTF_8);
            for (char[] part : symbols.splitPath(utf8, 0, utf8.length))
            {
                Integer count = (Integer)counts.get(part);
                counts.put(part, count == null ? 1 : count + 1);
            }
        }
        for (Object part : counts.keys())
            System.out.println(new String((char[])part) + " " + counts.get(part));
    }
}
