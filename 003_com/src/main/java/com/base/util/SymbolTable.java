/*
 * Interns strings given as char arrays, Strings or modified UTF-8 bytes, so that equal contents
 * return the same canonical char[] instance. Each string is a path through a trie whose edges are
 * kept in hash buckets as triples of key, parent node and child node. findId or decodeAndIntern
 * walks or extends that path, idOf maps the final node to a dense id through idMap, and getOrStore
 * returns the array stored for that id or stores a copy. splitPath interns each '/'-separated
 * segment of a byte path. No method synchronizes, and the UTF-8 path hands its decoded text
 * between two calls through the lastDecoded field.
 */
package com.base.util;

public class SymbolTable
{
    private static final int DEFAULT_CAPACITY = 1000;

    public static long lastStamp;
    public static int  generation;

    /**
     * Last trie node number handed out; starting at -1 makes the first node 0, and -1 also serves
     * as the root, the parent of every first character.
     */
    public int nextId = -1;

    public int   bucketCount;
    char[][]     strings;
    /**
     * Highest id whose string is held in strings; any id at or below it counts as already stored.
     */
    int          maxId;
    IntMap       idMap;
    /**
     * Flat triples of key, parent node and child node per bucket; bucketFill holds each bucket's
     * used length, a multiple of 3.
     */
    public int[][] buckets;
    public int[]  bucketFill;

    private char[] lastDecoded;

    public SymbolTable(int buckets)
    {
        this.bucketCount = buckets;
        this.buckets     = new int[buckets][];
        this.bucketFill  = new int[buckets];
        // Each bucket starts with room for four triples and doubles when full.
        for (int b = bucketCount; b-- > 0;)
            this.buckets[b] = new int[12];
        strings = new char[500][];
        idMap   = new IntMap(200);
    }

    public SymbolTable()
    {
        this(DEFAULT_CAPACITY);
    }

    /**
     * When get returns 0 for the node, it is given maxId + 1, so ids start at 1. maxId only
     * advances in getOrStore, so an id assigned here must be stored before the next assignment, or
     * two nodes would share it.
     */
    public int idOf(int id)
    {
        int pos = id;
        if ((id = idMap.get(pos)) == 0)
            idMap.put(pos, (id = maxId + 1));
        return id;
    }

    // Decodes modified UTF-8 into lastDecoded while walking the character trie;
    // each bucket entry holds (prevChar << 16 | char, parent node, child node).
    private int decodeAndIntern(byte[] data, int lo, int hi)
    {
        // Each decoded char consumes at least one byte, so hi - lo slots always suffice.
        char[] ret       = new char[hi - lo];
        int    nr        = 0;
        int    node      = -1;
        char   ch        = '\032';
        for (int p = lo; p < hi; p++)
        {
            char prevChar = ch;
            int  b        = data[p] & 0xFF;
            // A clear top bit means one byte; otherwise a clear bit 5 takes one continuation byte
            // and anything else takes two. Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
            if (0 == (b & 0x80))
                ch = (char)b;
            else if (0 == (b & 0x20))
                ch = (char)((b & 0x1F) << 6 | data[++p] & 0x3F);
            else
                ch = (char)((b & 0xF) << 12 | (data[++p] & 0x3F) << 6
                        | data[++p] & 0x3F);
            ret[nr++] = ch;
            int key    = (prevChar << 16) + ch;
            // Adding the char index spreads the same pair at different positions across buckets.
            // Example: 'b' after 'a' at index 1 with 1000 buckets: key 97*65536+98 = 6357090, plus
            // 256 is 6357346, bucket 346.
            int pos    = (key + ((nr - 1) << 8) & 0x7FFFFFFF) % bucketCount;
            int[] pl   = buckets[pos];
            int   size = bucketFill[pos];
            int bPos   = size;
            boolean found = false;
            // Scans triples newest first; a match needs the current parent as well as the key,
            // since the same pair occurs under many prefixes.
            while ((bPos -= 3) >= 0)
            {
                if (pl[bPos] == key && pl[bPos + 1] == node)
                {
                    node  = pl[bPos + 2];
                    found = true;
                    break;
                }
            }
            if (found)
                continue;
            if (size == pl.length)
            {
                int[] p2 = new int[2 * size];
                System.arraycopy(pl, 0, p2, 0, size);
                pl = p2;
                buckets[pos] = p2;
            }
            pl[size]     = key;
            pl[size + 1] = node;
            // The new node takes the next number and becomes the parent for the following
            // character.
            node         = pl[size + 2] = nextId + 1;
            bucketFill[pos] = size + 3;
            nextId  = node;
        }
        // internUtf8 stores exactly this text under the returned id.
        lastDecoded = new char[nr];
        System.arraycopy(ret, 0, lastDecoded, 0, nr);
        return idOf(node);
    }

    public final char[] internUtf8(byte[] data, int lo, int hi)
    {
        // Arguments are evaluated left to right, so the decode fills lastDecoded before it is
        // read.
        return getOrStore(decodeAndIntern(data, lo, hi), lastDecoded, 0, lastDecoded.length);
    }

    public final char[] intern(String text)
    {
        return intern(text.toCharArray());
    }

    public final char[] intern(char[] text)
    {
        return intern(text, 0, text.length);
    }

    public final char[] intern(char[] data, int lo, int hi)
    {
        return intern(data, lo, hi, true);
    }

    public final char[] internRange(char[] data, int lo, int hi)
    {
        return intern(data, lo, hi);
    }

    public final char[] intern(char[] data, int lo, int hi,
                               boolean create)
    {
        // The trie keeps every prefix, so a lookup with create false also succeeds for a prefix of
        // an interned string, and that prefix is then stored under a new id.
        int t = findId(data, lo, hi, create);
        // findId returns -1 only when create is false and some edge is missing, so the caller gets
        // null.
        if (-1 == t)
        {
            com.fenreren.util.Assert.check(!create);
            return null;
        }
        return getOrStore(t, data, lo, hi);
    }

    public final char[][] splitPath(byte[] data, int lo, int hi)
    {
        int l;
        int[] brks = new int[20];
        l = -1;
        for (int i = lo; i < hi; i++)
        {
            if (data[i] == '/')
            {
                try
                {
                    // ++l runs before the bounds check, so in the catch l equals the old length.
                    // Example: at the 21st slash l is 20, brks grows to 40, 20 entries are copied,
                    // and the slash goes at index 20.
                    brks[++l] = i;
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    int[] b1 = new int[l + 20];
                    System.arraycopy(brks, 0, (brks = b1), 0, l);
                    brks[l] = i;
                }
            }
        }
        if (l < 0)
            return new char[][] { internUtf8(data, lo, hi) };
        int p    = lo;
        // l + 1 slashes give l + 2 segments; a leading, trailing or doubled slash yields an empty
        // segment. Example: "a/b" gives breaks {1} and segments "a" and "b".
        char[][] ret = new char[l + 2][];
        int n;
        for (n = 0; n <= l; n++)
        {
            int q = brks[n];
            ret[n] = internUtf8(data, p, q);
            p = q + 1;
        }
        ret[n] = internUtf8(data, p, hi);
        return ret;
    }

    public final char[] getOrStore(int id, char[] data, int lo, int hi)
    {
        // Ids arrive from idOf as maxId + 1, so any id at or below maxId is already stored, and
        // its canonical array is returned without copying.
        if (id <= maxId)
            return strings[id];
        maxId = id;
        try
        {
            int l = hi - lo;
            char[] ns = strings[id] = new char[l];
            System.arraycopy(data, lo, ns, 0, hi - lo);
            return ns;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // strings is too short for id and grows to bucketCount + id slots. Example: id 500
            // with 500 slots and 1000 buckets gives 1500.
            int l = strings.length;
            char[][] st = new char[bucketCount + id][];
            System.arraycopy(strings, 0, (strings = st), 0, l);
            char[] ns = strings[id] = new char[hi - lo];
            System.arraycopy(data, lo, ns, 0, hi - lo);
            return ns;
        }
    }

    // Walks the character trie for data[lo..hi); returns -1 when a node is missing and install is false
    private int findId(char[] data, int lo, int hi,
                       boolean install)
    {
        // Same walk and hashing as decodeAndIntern, on chars already decoded, with the hash index
        // taken as the offset from lo.
        int  node = -1;
        char ch   = '\032';
        int  l    = lo - 1;
        while (++l < hi)
        {
            char prevChar = ch;
            ch = data[l];
            int key  = (prevChar << 16) + ch;
            int pp   = (key + ((l - lo) << 8) & 0x7FFFFFFF) % bucketCount;
            int[] pl = buckets[pp];
            int size = bucketFill[pp];
            boolean found = false;
            int bPos   = size;
            while ((bPos -= 3) >= 0)
            {
                if (pl[bPos] != key || pl[bPos + 1] != node)
                    continue;
                node   = pl[bPos + 2];
                found  = true;
                break;
            }
            if (found)
                continue;
            // Without install, the walk stops at the first missing edge and leaves the trie
            // unchanged.
            if (!install)
                return -1;
            if (size == pl.length)
            {
                int[] p2;
                int l1 = size * 2;
                System.arraycopy(pl, 0, p2 = new int[l1], 0, size);
                pl = p2;
                buckets[pp] = pl;
            }
            pl[size]     = key;
            pl[size + 1] = node;
            node         = pl[size + 2] = nextId + 1;
            bucketFill[pp] = size + 3;
            nextId  = node;
        }
        return idOf(node);
    }

    public char[][] internAll(char[][] data)
    {
        return internAll(data, 0, data.length);
    }

    public char[][] internAll(char[][] data, int p,
                              int l)
    {
        char[][] ret = new char[l][];
        // Fills ret from the last element back, with the canonical array for each element.
        while (--l >= 0)
        {
            char[] i  = data[p + l];
            int    nr = i.length;
            ret[l] = intern(i, 0, nr);
        }
        return ret;
    }
}
