/*
 * Stand-in for the device class library's java.lang.ClassCastException.
 */
package java.lang;

public class ClassCastException extends RuntimeException {
}
