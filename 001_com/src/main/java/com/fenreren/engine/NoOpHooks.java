/*
 * Static methods with empty bodies, taking two to seven int arguments. A call to any of them does
 * nothing and returns at once, whatever the values passed.
 */
package com.fenreren.engine;

public class NoOpHooks {
    public static void stubIntPair(int a0, int a1) {}
    public static void stubIntTriple(int a0, int a1, int a2) {}
    public static void stubIntQuad(int a0, int a1, int a2, int a3) {}
    public static void stubIntQuint(int a0, int a1, int a2, int a3, int a4) {}
    public static void stubIntSextet(int a0, int a1, int a2, int a3, int a4, int a5) {}
    public static void stubIntSeptet(int a0, int a1, int a2, int a3, int a4, int a5, int a6) {}
    public static void stubAltPair(int a0, int a1) {}
    public static void stubAltTriple(int a0, int a1, int a2) {}
}
