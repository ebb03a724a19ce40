package com.fenreren.engine;

public class FloatMath {
    public static final float PI = 3.1415927f;

    public static final float HALF_PI = PI/2f;

    public static final float QUARTER_PI = PI/4f;

    public static final float TWO_PI = PI*2f;

    public static float sqrt(float a) {
        return MathFunctions.sqrt(a);
    }

    public static float cos(float a) {
        return MathFunctions.cos(a);
    }

    public static float sin(float a) {
        return MathFunctions.sin(a);
    }

    public static float atan(float a) {
        return MathFunctions.atan(a);
    }

    public static float ceil(float a) {
        return MathFunctions.ceil(a);
    }

    public final static float square( final float f ) {
        return f * f;
    }

    public final static float max( final float a, final float b ) {
        return a > b ? a : b;
    }

    public final static float min( final float a, final float b ) {
        return a > b ? b : a;
    }

    public final static float abs( final float a ) {
        return a > 0 ? a : -a;
    }

    public final static int square( final int f ) {
        return f * f;
    }

    public final static int max( final int a, final int b ) {
        return a > b ? a : b;
    }

    public final static int min( final int a, final int b ) {
        return a > b ? b : a;
    }

    /**
     * Negating Integer.MIN_VALUE overflows, so abs of it stays negative.
     */
    public final static int abs( final int a ) {
        return a > 0 ? a : -a;
    }

    /**
     * Round a float to an integer.
     * <br>Examples :
     * <li> 1.2 -> 1
     * <li> 1.7 -> 2
     * <li> -1.2 -> -1
     * <li> -1.7 -> -2
     * @param x <bold>x</bold>
     * @return a rounded value to the closest integer.
     */
    public final static int round( final float x ) {
        // Halves round away from zero: 2.5 gives 3 and -2.5 gives -3, since the int cast truncates
        // toward zero.
        return ( ( x > 0 ) ? ( int )( x + 0.5f ) : ( int )( x - 0.5f ) );
    }

    /**
     * Floor a float to an integer.
     * <br>Examples :
     * <li> 1.2 -> 1
     * <li> 1.7 -> 1
     * <li> -1.2 -> -2
     * <li> -1.7 -> -2
     * <li> 1 -> 1
     * <li> -1 -> -1
     * @param x <bold>x</bold>
     * @return a floor value.
     */
    public final static int floor( final float x ) {
        // The cast truncates toward zero, so non-integral negatives need one subtracted: -1.2
        // casts to -1, which is above -1.2, giving -2.
        final int ix = ( int )x;
        return ix - ( ix > x ? 1 : 0 );
    }

    /**
     * Converts <bold>degres</bold> to <bold>radiants</bold>.
     * @param degres <bold>degres</bold>
     * @return a value in radiants.
     */
    public final static float toRadians( final float degres ) {
        // The factor is PI/180, so 90 degrees gives about 1.5708.
        return degres * 0.017453292f;
    }

    /**
     *  Change a negative angle in radiants to a positive one.
     * <li> if angle >= 0, return value = angle
     * <li> if angle < 0, return value = angle + 2PI
     * @param angle <bold>angle</bold>
     * @return a positive angle.
     */
    public final static float normalizeAngle( final float angle ) {
        // Only one turn is added, so angles below -2PI stay negative.
        return angle + (angle >= 0 ? 0 : TWO_PI);
    }

    /**
     * Computes an approximation of the ArcTan( x ).
     *
     * @param x <bold>x</bold>
     * @return an aproximation of ArcTan( x )
     */
    public final static float fastAtan( final float x ) {
        final float absX = abs( x );

        // Meant for |x| <= 1, where atanApprox uses it; at x = 1 the correction term is 0 and the
        // result is exactly QUARTER_PI.
        return QUARTER_PI * x + ( 0.2447f + 0.0663F * absX ) * x * ( 1 - absX );
    }

    /**
     * Angle between X axis and point ( x,y ).
     *
     * @param y <bold>y</bold>
     * @param x <bold>x</bold>
     * @return Angle between positive X axis and point ( x,y ), computed with arctan2( y,x ).
     */
    public final static float atan2( final float y, final float x ) {
        // When x and y are both 0 no branch runs and NaN is returned, since NaN < 0 is false.
        float a = Float.NaN;

        if( x > 0 ) {
            a = atanApprox( y / x );
        }
        else if( y >= 0 && x < 0 ) {
            a = PI + atanApprox( y / x );
        }
        else if( y < 0 && x < 0 ) {
            a = -PI + atanApprox( y / x );
        }
        else if( y > 0 && x == 0 ) {
            a = HALF_PI;
        }
        else if( y < 0 && x == 0 ) {
            a = -HALF_PI;
        }
        // Results lie in [0, 2PI): y = -1, x = 0 gives -HALF_PI, returned as 3PI/2.
        if( a < 0 ) {
            a += TWO_PI;
        }
        return a;
    }

    private final static float atanApprox( final float a ) {
        // Beyond |a| = 1 the polynomial is left for the full atan.
        return abs( a ) <= 1.0f ? fastAtan(a) : atan(a);
    }

    public final static float distanceSquared( final float x1, final float y1, final float x2, final float y2 ) {
        return square( x2-x1 ) + square( y2-y1 );
    }

    public final static float distance( final float x1, final float y1, final float x2, final float y2 ) {
        return sqrt( distanceSquared( x1, y1, x2, y2 ) );
    }

    /**
     * The result is a squared distance, to the nearest point of the segment from l1 to l2.
     */
    public final static float distanceToSegment( final float a, final float b, final float l1x, final float l1y, final float l2x, final float l2y ) {
        final float llsq = distanceSquared( l1x, l1y, l2x, l2y );

        // A zero-length segment is a point, which also avoids dividing by llsq.
        if( llsq == 0 ) {
            return distanceSquared( a, b, l1x, l1y );
        }

        // r is the projection parameter clamped to [0, 1], keeping the nearest point between the
        // ends.
        final float r = max( 0, min( 1, dot( a - l1x, b - l1y, l2x - l1x, l2y - l1y ) / llsq ) );

        return distanceSquared( a, b, l1x + r * ( l2x - l1x ), l1y + r * ( l2y - l1y ) );
    }

    public final static float dot( final float ax, final float ay, final float bx, final float by ) {
        return ( ax * bx ) + ( ay * by );
    }
}
