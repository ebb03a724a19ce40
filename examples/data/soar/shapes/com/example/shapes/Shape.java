package com.example.shapes;

/** A shape with an area. */
public interface Shape {

	int area();
}
