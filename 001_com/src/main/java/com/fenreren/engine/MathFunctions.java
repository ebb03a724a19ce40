/*
 * Float wrappers over java.lang.Math that compute in double and narrow the result to float. cos
 * and sin take a double, so float arguments widen implicitly.
 */
package com.fenreren.engine;

public class MathFunctions {
    public static float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    public static float cos(double a) {
        return (float) Math.cos(a);
    }

    public static float sin(double a) {
        return (float) Math.sin(a);
    }

    public static float atan(float a) {
        return (float) Math.atan(a);
    }

    public static float ceil(float a) {
        return (float) Math.ceil(a);
    }
}
