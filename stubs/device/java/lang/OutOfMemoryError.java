/*
 * Stand-in for the device class library's java.lang.OutOfMemoryError.
 */
package java.lang;

public class OutOfMemoryError extends Error {
}
