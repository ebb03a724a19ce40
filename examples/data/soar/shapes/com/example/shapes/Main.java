package com.example.shapes;

/** Adds the areas of a few shapes and hands the result to the device. */
public class Main {

	public static void main(String[] args) {
		Shape[] shapes = { new Square(3), new Rectangle(2, 5) };
		int total = 0;
		for (int i = 0; i < shapes.length; i++) {
			total = add(total, shapes[i].area());
		}
		try {
			total /= shapes.length - 2;
		} catch (ArithmeticException e) {
			total = -total;
		}
		report(total);
	}

	/** A leaf method (it calls none): soar calls it skinny with -Dsoar.skinny=true. */
	private static int add(int a, int b) {
		return a + b;
	}

	private static native void report(int value);
}
