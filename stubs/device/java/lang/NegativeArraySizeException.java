/*
 * Stand-in for the device class library's java.lang.NegativeArraySizeException.
 */
package java.lang;

public class NegativeArraySizeException extends RuntimeException {
}
