/*
 * Stand-in for the device class library's java.lang.ArrayIndexOutOfBoundsException.
 */
package java.lang;

public class ArrayIndexOutOfBoundsException extends RuntimeException {
}
