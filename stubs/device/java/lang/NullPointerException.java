/*
 * Stand-in for the device class library's java.lang.NullPointerException.
 */
package java.lang;

public class NullPointerException extends RuntimeException {
}
