/*
 * Stand-in for the device class library's java.lang.Object, the class that soar compiles applications
 * against (compiled apart at -source 8 -target 8 with stubs/device as boot class path).
 */
package java.lang;

public class Object {

	public Object() {
	}

	public boolean equals(Object other) {
		return this == other;
	}

	public native int hashCode();
}
