package com.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SymbolTableTest
{
    @Test
    void equalTextGivesTheSameArray()
    {
        SymbolTable table = new SymbolTable(7);
        char[] name = table.intern("java/lang/Object");
        assertEquals("java/lang/Object", new String(name));
        assertSame(name, table.intern("java/lang/Object".toCharArray()));
        // The range 2 to 18 (end excluded) skips "[L" and stops before ';'. It must give the array
        // already interned for the same 16 chars.
        assertSame(name, table.internRange("[Ljava/lang/Object;".toCharArray(), 2, 18));
        byte[] utf8 = "x java/lang/Object".getBytes(StandardCharsets.UTF_8);
        // Bytes from 2 to the end skip "x " and decode to the same text.
        assertSame(name, table.internUtf8(utf8, 2, utf8.length));
        assertNotSame(name, table.intern("java/lang/Objects"));
        byte[] accented = "caf\u00e9".getBytes(StandardCharsets.UTF_8);
        // The é takes two UTF-8 bytes, so the bytes must be decoded as a sequence rather than
        // taken one char per byte.
        assertSame(table.intern("caf\u00e9"), table.internUtf8(accented, 0, accented.length));
    }

    @Test
    void splitPathAndUnknownText()
    {
        SymbolTable table = new SymbolTable();
        byte[] path = "java/lang/String".getBytes(StandardCharsets.UTF_8);
        char[][] parts = table.splitPath(path, 0, path.length);
        assertEquals(3, parts.length);
        assertSame(table.intern("java"), parts[0]);
        assertSame(table.intern("lang"), parts[1]);
        assertSame(table.intern("String"), parts[2]);
        // From offset 10 the path is only "String", which has no '/', so one part.
        assertEquals(1, table.splitPath(path, 10, path.length).length);
        // With the last argument false, unknown text is only looked up: null, nothing added.
        assertNull(table.intern("nowhere".toCharArray(), 0, 7, false));
        assertSame(parts[2], table.intern("String".toCharArray(), 0, 6, false));
    }
}
