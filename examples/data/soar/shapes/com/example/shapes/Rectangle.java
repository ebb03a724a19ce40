package com.example.shapes;

/** A rectangle: a square stretched to another height. */
public class Rectangle extends Square {

	private final int height;

	public Rectangle(int width, int height) {
		super(width);
		this.height = height;
	}

	public int area() {
		return side * height;
	}
}
