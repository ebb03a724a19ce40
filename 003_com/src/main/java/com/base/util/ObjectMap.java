/*
 * Maps keys to values by object identity, using per-bucket int arrays of indexes into two growable
 * parallel stores. put hashes a key to a bucket and either overwrites the value of a matching key
 * or appends the key, the value and the pair of their indexes to the bucket. get scans the same
 * bucket from newest to oldest. When the target bucket has no room, put calls rehash, which
 * rebuilds every bucket and renumbers the values store before put retries. keys() and values()
 * return copies trimmed to the live counts.
 */
package com.base.util;

public class ObjectMap
{
    /**
     * Keys in insertion order; a key's index here never changes, even across rehash.
     */
    Object[] keys;
    /**
     * Values stored by index; rehash rebuilds this array in bucket order, so value order can
     * differ from key order afterwards.
     */
    Object[] values;
    /**
     * Index of the newest stored key, so the count is lastKey + 1; -1 when empty.
     */
    int lastKey   = -1;
    int lastValue = -1;

    // Each bucket: [0] = next free slot, then (key index, value index) pairs
    int[][] buckets;
    /**
     * Slot limit a bucket may reach before put rehashes; it grows 21, 43, 87 each time rehash
     * widens buckets.
     */
    int bucketWidth;

    static final int INITIAL_BUCKET_WIDTH = 21;
    static final int DEFAULT_CAPACITY = 500;

    public ObjectMap()
    {
        this(DEFAULT_CAPACITY);
    }

    public ObjectMap(int l)
    {
        // The default 500 gives 500 / 21 + 1 = 24 buckets, each holding 10 pairs in slots 1 to 20.
        this(l, l / INITIAL_BUCKET_WIDTH + 1);
    }

    public ObjectMap(int l, int bl)
    {
        keys          = new Object[l];
        values        = new Object[l];
        buckets       = new int[bl][];
        bucketWidth   = INITIAL_BUCKET_WIDTH;
        for (int i = bl; --i >= 0;)
        {
            (buckets[i] = new int[INITIAL_BUCKET_WIDTH])[0] = 1;
        }
    }

    public ObjectMap(ObjectMap from)
    {
        // Key and value objects are shared with from, but the arrays are new, so later puts on
        // either map leave the other unchanged.
        System.arraycopy(from.keys,   0, keys   = new Object[from.keys.length],   0, (lastKey   = from.lastKey)   + 1);
        System.arraycopy(from.values, 0, values = new Object[from.values.length], 0, (lastValue = from.lastValue) + 1);
        bucketWidth = from.bucketWidth;

        int i = from.buckets.length;
        buckets = new int[i][];
        while (--i >= 0)
        {
            int[] bel = from.buckets[i];
            System.arraycopy(bel, 0, buckets[i] = new int[bel.length], 0, bel.length);
        }
    }

    public Object get(Object key)
    {
        // Clearing the sign bit keeps the remainder non-negative: a hashCode of -5 becomes
        // 2147483643, which is bucket 3 of 24. A null key throws NullPointerException here.
        int bl = (key.hashCode() & 0x7FFFFFFF) % buckets.length;
        int[] b = buckets[bl];
        // Starting at b[0] - 1 and stepping back two per pass visits pairs newest first; with b[0]
        // = 5 it checks slots 3,4 then 1,2.
        for (int i = b[0]; --i >= 1;)
        {
            // Keys match only by identity, so an equal but distinct key is not found.
            if (key == keys[b[--i]])
                return values[b[i + 1]];
        }
        return null;
    }

    public void put(Object key, Object val)
    {
        int bl = (key.hashCode() & 0x7FFFFFFF) % buckets.length;
        int[] b = buckets[bl];
        int size = b[0];
        for (int i = size; --i >= 1;)
        {
            if (key == keys[b[--i]])
            {
                values[b[i + 1]] = val;
                return;
            }
        }
        // The bucket is full when its next free slot equals bucketWidth; the retry recomputes the
        // bucket against the rehashed table.
        if (size == bucketWidth)
        {
            rehash();
            put(key, val);
            return;
        }
        try
        {
            keys[++lastKey] = key;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // lastKey already equals the old length here, so 500 slots become 1000 and the new key
            // lands at index 500.
            System.arraycopy(keys, 0, keys = new Object[lastKey * 2], 0, lastKey);
            keys[lastKey] = key;
        }
        // The pair is written before slot 0 advances to the next free position.
        b[size]     = lastKey;
        b[size + 1] = addValue(val);
        b[0]        = size + 2;
    }

    public Object[] values()
    {
        Object[] ret = new Object[lastValue + 1];
        System.arraycopy(values, 0, ret, 0, lastValue + 1);
        return ret;
    }

    public int valueCount()
    {
        return lastValue + 1;
    }

    public void copyValues(Object[] to)
    {
        copyValuesAt(to, 0);
    }

    /**
     * The destination needs room for valueCount() entries from l on, or System.arraycopy throws.
     */
    public void copyValuesAt(Object[] to, int l)
    {
        System.arraycopy(values, 0, to, l, lastValue + 1);
    }

    public int keyCount()
    {
        return lastKey + 1;
    }

    public void copyKeys(Object[] to)
    {
        copyKeysAt(to, 0);
    }

    public void copyKeysAt(Object[] to, int l)
    {
        System.arraycopy(keys, 0, to, l, lastKey + 1);
    }

    public Object[] keys()
    {
        Object[] ret = new Object[lastKey + 1];
        System.arraycopy(keys, 0, ret, 0, lastKey + 1);
        return ret;
    }

    /**
     * Appends val, doubling the values array when full, and returns its index for a bucket pair.
     */
    private int addValue(Object val)
    {
        try
        {
            values[++lastValue] = val;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            System.arraycopy(values, 0, values = new Object[lastValue * 2], 0, lastValue);
            values[lastValue] = val;
        }
        return lastValue;
    }

    // Alternates between doubling the bucket count and widening the buckets until no bucket overflows
    public void rehash()
    {
        // The first pass doubles the bucket count; each pass that fills a bucket's last pair slot
        // flips this flag, so the next pass either widens buckets to 2 * width + 1 or doubles the
        // count.
        boolean expand = true;
        boolean incrementAll;
        do
        {
            incrementAll = false;
            Object[] oldValues = values;
            // Values are re-added in bucket order as pairs move, so every pair gets a fresh value
            // index.
            values   = new Object[keys.length];
            lastValue = -1;
            int oldSize = (buckets).length;
            int newSize;
            int newSlots;
            if (expand)
            {
                newSize  = 2 * oldSize;
                newSlots = buckets[0].length;
            }
            else 
            {
                newSize      = oldSize;
                newSlots     = 2 * bucketWidth + 1;
                bucketWidth = newSlots;
            }
            int[][] oldBuckets = buckets;
            buckets = new int[newSize][];

            int i = newSize;
            while (--i >= 0)
            {
                buckets[i]    = new int[newSlots];
                buckets[i][0] = 1;
            }

            i = oldBuckets.length;
            while (--i >= 0)
            {
                int[] b  = oldBuckets[i];
                int max = b[0];
                for (int j = max; --j >= 1;)
                {
                    int keyLast = b[--j];
                    // Placement depends only on the key hash and the new bucket count.
                    int index  = (keys[keyLast].hashCode() & 0x7FFFFFFF) % newSize;
                    int[] c = buckets[index];
                    int size = c[0];
                    // Reaching the last pair slot marks the pass as crowded, which repeats the
                    // loop with the other strategy on the table just built.
                    if (size == c.length - 2)
                    {
                        if (!incrementAll)
                        {
                            expand       = expand ? false : true;
                            incrementAll = true;
                        }
                        int[] p2 = new int[size + 2];
                        System.arraycopy(c, 0, p2, 0, size);
                        c = p2;
                        buckets[index] = p2;
                    }
                    c[size]     = keyLast;
                    c[size + 1] = addValue(oldValues[b[j + 1]]);
                    c[0] += 2;
                }
            }
        } while (incrementAll);
    }

    @Override
    public String toString()
    {
        int[][] b  = buckets;
        Object[] k = keys;
        Object[] v = values;
        StringBuffer sb = new StringBuffer();
        sb.append("{ ");
        int lb = b.length;
        while (--lb >= 0)
        {
            int[] l  = b[lb];
            int max = l[0];
            // i starts at the value slot and drops two per pass, so l[i - 1] is the key index;
            // buckets print last to first.
            for (int i = max; --i > 0; i--)
            {
                if (l[i] < 0)
                    continue;
                sb.append(k[l[i - 1]] == null ? "null" : k[l[i - 1]].toString())
                        .append('=')
                        .append(v[l[i]] == null ? "null" : v[l[i]].toString())
                        .append(", ");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
