package ej.bon;

/**
 * Stand-in for the BON immortals (MicroEJ ej.bon): on a JVM every object stays where it is, so an object made
 * immortal is the object itself.
 */
public class Immortals {

	public static Object setImmortal(Object o) {
		return o;
	}
}
