package com.base.util;

import java.util.HashMap;

/**
 * Map from int keys to int values; an absent key reads as 0.
 */
public class IntMap
{
    private final HashMap<Integer, Integer> map;

    public IntMap(int capacity)
    {
        map = new HashMap<>(capacity);
    }

    public int get(int key)
    {
        return map.getOrDefault(key, 0);
    }

    public void put(int key, int value)
    {
        map.put(key, value);
    }
}
