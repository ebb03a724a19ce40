/*
 * Area is side times side; Rectangle reuses the protected side.
 */
package com.example.shapes;

/** A square. */
public class Square implements Shape {

	protected final int side;

	public Square(int side) {
		this.side = side;
	}

	public int area() {
		return side * side;
	}
}
