package com.fenreren.graphics.draw.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The squared distance of a point to a horizontal or vertical segment (no shape of the engine draws one yet). */
class StrokeSegmentTest {

	static float distance(int x1, int y1, int x2, int y2, int x, int y) {
		StrokeSegment segment = new StrokeSegment();
		segment.setCoordinates(x1, y1, x2, y2, 0, 2, 1, 1);
		return segment.clipPoint(x, y, -1);
	}

	@Test
	void measuresAcrossHorizontalAndVerticalSegments() {
		// The result is the squared distance. The point is 2 below the segment at y = 10: 2² = 4.
		// The next cases give 3² = 9 and a horizontal offset of 4: 4² = 16.
		assertEquals(4, distance(0, 10, 20, 10, 3, 12));
		assertEquals(9, distance(0, 0, 20, 0, 4, 3));
		assertEquals(16, distance(5, 0, 5, 20, 1, 7));
	}
}
