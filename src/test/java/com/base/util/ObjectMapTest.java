package com.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectMapTest
{
    @Test
    void keysAreComparedByIdentity()
    {
        ObjectMap map = new ObjectMap(4);
        // 1005 lies outside the range Integer.valueOf must cache, so the second valueOf normally
        // yields an equal but distinct object that the map must not find.
        Integer key = Integer.valueOf(1005);
        map.put(key, "a");
        assertEquals("a", map.get(key));
        assertNull(map.get(Integer.valueOf(1005)));
    }

    @Test
    void rehashKeepsEntries()
    {
        // Starting at size 2, the 50 puts force the map to grow before the explicit rehash.
        ObjectMap map = new ObjectMap(2);
        String[] keys = new String[50];
        for (int i = 0; i < keys.length; i++)
            map.put(keys[i] = "k" + i, i);
        map.rehash();
        for (int i = 0; i < keys.length; i++)
            assertEquals(i, map.get(keys[i]));
        assertEquals(50, map.valueCount());
        assertEquals(new HashSet<>(Arrays.asList(keys)), new HashSet<>(List.of(map.keys())));
        assertEquals(50, new HashSet<>(List.of(map.values())).size());
    }
}
