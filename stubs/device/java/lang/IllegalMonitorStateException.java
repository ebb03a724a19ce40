/*
 * Stand-in for the device class library's java.lang.IllegalMonitorStateException.
 */
package java.lang;

public class IllegalMonitorStateException extends RuntimeException {
}
