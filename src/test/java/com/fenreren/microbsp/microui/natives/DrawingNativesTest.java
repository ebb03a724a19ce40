package com.fenreren.microbsp.microui.natives;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.drawing.DrawingPainterNatives;
import ej.drawing.LLDWPainter.DrawingFlip;
import ej.microui.display.LLUIPainter;

/**
 * Shapes, anti-aliased drawing and image transforms through the natives (LLUIPainter for MicroUI,
 * DrawingPainterNatives for the Drawing library), each drawn in white on a small black off-screen image; each
 * drawing is done again under a clip, which must keep exactly its part of the drawing.
 */
class DrawingNativesTest {

	static final int W = 20, H = 20;

	@BeforeAll
	static void start() {
		// Uses the same display and natives; start runs only once per run.
		DisplayNativesTest.start();
	}

	/** A black off-screen image drawn on in white. */
	static byte[] image(int w, int h) {
		byte[] gc = new byte[32];
		assertEquals(0, NSystemDisplay.openOffScreen(w, h, gc));
		// The image starts black, and everything is then drawn in white.
		color(gc, 0);
		LLUIPainter.fillRectangle(gc, 0, 0, w, h);
		color(gc, 0xFFFFFF);
		return gc;
	}

	static void color(byte[] gc, int rgb) {
		ByteBuffer.wrap(gc).order(ByteOrder.LITTLE_ENDIAN).putInt(12, rgb);
	}

	static int px(byte[] gc, int x, int y) {
		// Alpha is masked off: only RGB is compared.
		return NSystemDisplay.readPixel(gc, x, y) & 0xFFFFFF;
	}

	/**
	 * Draws on a new image, then checks that the same drawing under the clip (5, 5, 8, 8) keeps its part only (to
	 * a level of rounding).
	 */
	static byte[] draw(Consumer<byte[]> drawing) {
		// Two fresh images: one drawn freely, one under the clip, compared pixel by pixel.
		byte[] full = image(W, H), clipped = image(W, H);
		drawing.accept(full);
		NSystemDisplay.setClip(clipped, 5, 5, 8, 8);
		drawing.accept(clipped);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// The clip (5, 5, 8, 8) keeps x and y 5..12 inclusive.
				boolean in = x >= 5 && x < 13 && y >= 5 && y < 13;
				// The tolerance of 1 is on the packed 0xRRGGBB value.
				assertEquals(in ? px(full, x, y) : 0, px(clipped, x, y), 1, "clipped at " + x + "," + y);
			}
		}
		return full;
	}

	/** Asserts the pixels at the (x, y) pairs are white (lit) or black. */
	static void lit(byte[] gc, boolean lit, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals(lit ? 0xFFFFFF : 0, px(gc, xy[i], xy[i + 1]), "pixel " + xy[i] + "," + xy[i + 1]);
		}
	}

	/**
	 * Asserts the pixels at the (x, y) pairs are partly lit: neither black nor white.
	 */
	static void grey(byte[] gc, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			int p = px(gc, xy[i], xy[i + 1]);
			assertTrue(p > 0 && p < 0xFFFFFF, "pixel " + xy[i] + "," + xy[i + 1] + ": " + Integer.toHexString(p));
		}
	}

	/** Asserts every lit pixel of the outline is lit in the filled shape. */
	static void covers(byte[] filled, byte[] outline) {
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				assertTrue(px(outline, x, y) == 0 || px(filled, x, y) != 0, "outline pixel " + x + "," + y);
			}
		}
	}

	@Test
	void roundRectanglesCirclesEllipsesAndArcsDrawnAndFilled() {
		// The box runs x 1..14, y 1..10. The 6x6 corner arcs leave the corners (1, 1) and (14, 10)
		// dark.
		byte[] line = draw(g -> LLUIPainter.drawRoundRectangle(g, 1, 1, 14, 10, 6, 6));
		byte[] fill = draw(g -> LLUIPainter.fillRoundRectangle(g, 1, 1, 14, 10, 6, 6));
		lit(line, true, 3, 1, 12, 10, 1, 5, 14, 5, 2, 2);
		lit(line, false, 1, 1, 14, 10, 7, 5);
		lit(fill, true, 7, 5);
		lit(fill, false, 1, 1, 14, 10, 15, 5);
		covers(fill, line);

		line = draw(g -> LLUIPainter.drawCircle(g, 1, 1, 10));
		fill = draw(g -> LLUIPainter.fillCircle(g, 1, 1, 10));
		lit(line, true, 6, 1, 1, 6, 11, 6, 6, 11);
		lit(line, false, 6, 6, 1, 1);
		lit(fill, true, 6, 6);
		lit(fill, false, 1, 1, 11, 11);
		covers(fill, line);

		line = draw(g -> LLUIPainter.drawEllipse(g, 1, 1, 14, 8));
		fill = draw(g -> LLUIPainter.fillEllipse(g, 1, 1, 14, 8));
		lit(line, true, 1, 5, 15, 5, 8, 1, 8, 9);
		lit(line, false, 8, 5, 2, 2);
		lit(fill, true, 8, 5, 3, 3);
		covers(fill, line);

		// angles counter-clockwise from 3 o'clock: the upper right quarter, from 30 to 150 degrees, the upper left
		// quarter of the ellipse
		line = draw(g -> LLUIPainter.drawCircleArc(g, 1, 1, 10, 0, 90));
		fill = draw(g -> LLUIPainter.fillCircleArc(g, 1, 1, 10, 0, 90));
		lit(line, true, 11, 6, 6, 1, 10, 3);
		lit(line, false, 1, 6, 6, 11, 2, 3);
		lit(fill, true, 8, 4);
		lit(fill, false, 4, 4, 8, 8);
		covers(fill, line);
		// 30 to 150 degrees: the top of the circle, without its sides at 3 and 9 o'clock.
		fill = draw(g -> LLUIPainter.fillCircleArc(g, 1, 1, 10, 30, 120));
		lit(fill, true, 6, 2, 8, 3, 4, 3, 6, 5);
		lit(fill, false, 10, 6, 2, 6, 10, 5, 2, 5, 6, 8);
		line = draw(g -> LLUIPainter.drawEllipseArc(g, 1, 1, 14, 8, 90, 90));
		fill = draw(g -> LLUIPainter.fillEllipseArc(g, 1, 1, 14, 8, 90, 90));
		lit(line, true, 1, 5, 8, 1);
		lit(line, false, 15, 5, 8, 9);
		lit(fill, true, 4, 3);
		lit(fill, false, 12, 3, 4, 7);
		covers(fill, line);
	}

	@Test
	void thickAndFadedShapesWithTheirCaps() {
		// 5 thick: no cap ends at the point, a rounded one is round, a perpendicular one fades beyond the point
		byte[] none = draw(g -> DrawingPainterNatives.drawThickFadedLine(g, 4, 10, 15, 10, 5, 0, 0, 0));
		lit(none, true, 4, 8, 15, 12, 10, 10);
		lit(none, false, 3, 10, 16, 10, 10, 7, 10, 13);
		byte[] caps = draw(g -> DrawingPainterNatives.drawThickFadedLine(g, 6, 10, 14, 10, 5, 2, 1, 2));
		lit(caps, true, 4, 10, 14, 8, 14, 12);
		grey(caps, 3, 10, 4, 8, 15, 10, 15, 8);
		lit(caps, false, 1, 10, 16, 10, 17, 10);
		// The same rounded-start line both ways and mirrored, with thickness 5, fade 1, caps 1 and
		// 0.
		for (int[] l : new int[][] { { 4, 4, 15, 12 }, { 15, 12, 4, 4 }, { 15, 4, 4, 12 } }) {
			byte[] slanted = draw(g -> DrawingPainterNatives.drawThickFadedLine(g, l[0], l[1], l[2], l[3], 5, 1, 1, 0));
			// (l[2] - l[0]) / 7 truncates toward zero. The check just behind the start, lit by its
			// cap, is (3, 3) for (4, 4)-(15, 12), and (16, 13) for the reversed line.
			lit(slanted, true, l[0], l[1], l[2], l[3], 10, 8, l[0] - (l[2] - l[0]) / 7, l[1] - (l[3] - l[1]) / 7);
			// Just past the end, for (4, 4)-(15, 12) that is (16, 13), stays dark.
			lit(slanted, false, l[2] + (l[2] - l[0]) / 7, l[3] + (l[3] - l[1]) / 7);
		}
		// a fade greys the pixels beyond the thickness
		byte[] faded = draw(g -> DrawingPainterNatives.drawThickFadedLine(g, 4, 10, 15, 10, 3, 2, 0, 0));
		// Thickness 3 lights rows 9..11; a fade of 2 greys rows 8 and 12 and leaves row 14 dark.
		lit(faded, true, 10, 9, 10, 11);
		grey(faded, 10, 12, 10, 8);
		lit(faded, false, 10, 14);

		byte[] point = draw(g -> DrawingPainterNatives.drawThickFadedPoint(g, 10, 10, 4, 0));
		// Diameter 4 about (10, 10): (12, 10) lit, (13, 10) dark.
		lit(point, true, 10, 10, 12, 10, 10, 8);
		lit(point, false, 13, 10, 12, 12);

		// circles and ellipses lie in the box (x, y, diameter or width and height)
		byte[] circle = draw(g -> DrawingPainterNatives.drawThickFadedCircle(g, 2, 2, 15, 3, 0));
		lit(circle, true, 9, 2, 2, 9, 16, 9, 9, 16);
		lit(circle, false, 9, 9, 9, 5);
		byte[] arc = draw(g -> DrawingPainterNatives.drawThickFadedCircleArc(g, 2, 2, 15, 0, 90, 3, 0, 0, 0));
		lit(arc, true, 14, 4, 16, 8, 10, 2);
		lit(arc, false, 4, 14, 3, 9, 9, 16);
		// 300 to 390 degrees crosses 3 o'clock; with y growing downward the arc starts
		// below-right, as (16, 15) shows.
		arc = draw(g -> DrawingPainterNatives.drawThickFadedCircleArc(g, 3, 3, 15, 300, 90, 3, 1, 2, 2));
		lit(arc, true, 18, 10, 16, 15);
		lit(arc, false, 10, 3, 3, 10, 10, 18);
		byte[] ellipse = draw(g -> DrawingPainterNatives.drawThickFadedEllipse(g, 2, 2, 15, 9, 3, 0));
		lit(ellipse, true, 2, 6, 16, 6, 9, 2, 9, 10);
		lit(ellipse, false, 9, 6);
		ellipse = draw(g -> DrawingPainterNatives.drawThickEllipse(g, 2, 2, 15, 9, 3));
		lit(ellipse, true, 2, 6, 16, 6, 9, 2, 9, 10);
		// The thick ellipse stays off the image border: (0, 6) and (9, 0) are dark.
		lit(ellipse, false, 9, 6, 0, 6, 9, 0);

		byte[] line = draw(g -> DrawingPainterNatives.drawThickLine(g, 2, 10, 17, 10, 3));
		lit(line, true, 10, 9, 10, 10, 10, 11, 2, 10, 17, 10);
		lit(line, false, 10, 8, 10, 12);
		circle = draw(g -> DrawingPainterNatives.drawThickCircle(g, 2, 2, 15, 3));
		lit(circle, true, 2, 10, 10, 2, 18, 10, 10, 18);
		lit(circle, false, 10, 10, 10, 5);
		arc = draw(g -> DrawingPainterNatives.drawThickCircleArc(g, 2, 2, 15, 0, 90, 3));
		lit(arc, true, 18, 9, 10, 2, 15, 4);
		lit(arc, false, 2, 10, 10, 18, 10, 10);
		arc = draw(g -> DrawingPainterNatives.drawThickCircleArc(g, 2, 2, 13, 10, 30, 1));
		lit(arc, true, 15, 5, 16, 7);
		lit(arc, false, 16, 9, 13, 3, 10, 2);
	}

	@Test
	void polygonsDrawnAndFilled() {
		int[] triangle = { 1, 1, 10, 2, 6, 8 };
		// The count is of ints, not of points: 6 for a triangle.
		byte[] line = draw(g -> DrawingPainterNatives.drawPolygon(g, triangle, 6));
		lit(line, true, 1, 1, 10, 2, 6, 8, 2, 2, 8, 5);
		lit(line, false, 6, 4, 0, 0);
		// the work buffer holds 96 bytes for each edge and 24 more
		byte[] fill = draw(g -> DrawingPainterNatives.fillPolygon(g, triangle, 6, new byte[96 * 3 + 24]));
		lit(fill, true, 6, 4, 3, 2, 5, 2);
		lit(fill, false, 1, 8, 10, 8);
		covers(fill, line);
		// a concave one and a rectangle
		fill = draw(g -> DrawingPainterNatives.fillPolygon(g, new int[] { 1, 1, 10, 1, 6, 4, 10, 8, 1, 8 }, 10, new byte[96 * 5 + 24]));
		lit(fill, true, 3, 4, 6, 4, 9, 2, 9, 7, 1, 8);
		lit(fill, false, 8, 4, 11, 1);
		fill = draw(g -> DrawingPainterNatives.fillPolygon(g, new int[] { 1, 1, 10, 1, 10, 8, 1, 8 }, 8, new byte[96 * 4 + 24]));
		lit(fill, true, 1, 1, 10, 8, 5, 5);
		lit(fill, false, 11, 5, 5, 9);
	}

	/** A 4x3 image whose pixel (x, y) is blue 0x10 * (4 * y + x + 1). */
	static byte[] source() {
		byte[] gc = image(4, 3);
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 4; x++) {
				color(gc, 0x10 * (4 * y + x + 1));
				LLUIPainter.drawPixel(gc, x, y);
			}
		}
		return gc;
	}

	/** Asserts the source pixel numbers (1 to 12, 0 for none) at the (x, y, number) triples. */
	static void shows(byte[] gc, int... xyn) {
		for (int i = 0; i < xyn.length; i += 3) {
			assertEquals(0x10 * xyn[i + 2], px(gc, xyn[i], xyn[i + 1]), 1, "pixel " + xyn[i] + "," + xyn[i + 1]);
		}
	}

	@Test
	void deformedImageOnAQuadrilateral() {
		byte[] src = source();
		// A 4x3 quadrilateral from (6, 6) to (9, 8) copies the image pixel for pixel.
		byte[] copy = draw(g -> DrawingPainterNatives.drawDeformedImage(g, src, new int[] { 6, 6, 9, 6, 9, 8, 6, 8 }, new byte[4]));
		shows(copy, 6, 6, 1, 9, 6, 4, 6, 8, 9, 9, 8, 12, 10, 6, 0, 6, 9, 0);
		// An 8x6 quadrilateral from (2, 2) to (9, 7): each source pixel takes 2x2.
		byte[] doubled = draw(g -> DrawingPainterNatives.drawDeformedImage(g, src, new int[] { 2, 2, 9, 2, 9, 7, 2, 7 }, new byte[4]));
		shows(doubled, 2, 2, 1, 3, 3, 1, 4, 2, 2, 9, 7, 12, 8, 6, 12, 10, 7, 0);
		byte[] warped = draw(g -> DrawingPainterNatives.drawDeformedImage(g, src, new int[] { 3, 1, 9, 2, 8, 8, 1, 6 }, new byte[4]));
		shows(warped, 3, 2, 1, 8, 2, 4, 8, 8, 12, 2, 5, 9, 1, 1, 0, 9, 9, 0);
	}

	@Test
	void flippedRotatedAndScaledImages() {
		byte[] src = source();
		// where pixels 1 and 4 (the top corners) go, for each flip of the image drawn at (4, 4)
		int[][] corners = { { 4, 4, 7, 4 }, { 4, 4, 4, 7 }, { 6, 4, 6, 7 }, { 7, 4, 4, 4 }, { 7, 6, 4, 6 }, { 6, 7, 6, 4 },
				{ 4, 6, 7, 6 }, { 4, 7, 4, 4 } };
		for (DrawingFlip flip : DrawingFlip.values()) {
			// The rows of corners are in the order of the flip values.
			int[] c = corners[flip.val];
			byte[] flipped = draw(g -> DrawingPainterNatives.drawFlippedImage(g, src, 0, 0, 4, 3, 4, 4, flip.val, 255));
			shows(flipped, c[0], c[1], 1, c[2], c[3], 4, 8, 8, 0);
		}
		// The part (1, 1, 2, 2) starts at source pixel 6, blue 0x60. At alpha 0x80 over black that
		// gives 0x30. The part is 2 wide, x 6..7, so (8, 6) stays black.
		byte[] half = draw(g -> DrawingPainterNatives.drawFlippedImage(g, src, 1, 1, 2, 2, 6, 6, DrawingFlip.FLIP_NONE.val, 0x80));
		assertEquals(0x30, px(half, 6, 6), 1);
		assertEquals(0, px(half, 8, 6));

		// a quarter turn counter-clockwise about the top left corner (6, 6), both ways of sampling
		byte[] turned = draw(g -> DrawingPainterNatives.drawRotatedImageNearestNeighbor(g, src, 6, 6, 6, 6, 90, 255));
		shows(turned, 6, 3, 4, 6, 6, 1, 8, 3, 12, 8, 6, 9, 7, 4, 7, 9, 6, 0, 6, 7, 0);
		turned = draw(g -> DrawingPainterNatives.drawRotatedImageBilinear(g, src, 6, 6, 6, 6, 90, 255));
		shows(turned, 6, 3, 4, 6, 6, 1, 8, 3, 12, 8, 6, 9, 7, 4, 7, 9, 6, 0, 6, 7, 0);
		// The centre (8, 7) lies on source pixel (2, 1), number 7, which the rotation leaves in
		// place.
		turned = draw(g -> DrawingPainterNatives.drawRotatedImageNearestNeighbor(g, src, 6, 6, 8, 7, 45, 255));
		shows(turned, 8, 7, 7, 0, 0, 0, 19, 19, 0);

		// the clip cuts the left and top sides of the first, the right and bottom sides of the second
		byte[] scaled = draw(g -> DrawingPainterNatives.drawScaledImageNearestNeighbor(g, src, 1, 1, 2, 2, 255));
		shows(scaled, 1, 1, 1, 2, 2, 1, 3, 1, 2, 8, 1, 4, 8, 6, 12, 9, 1, 0, 1, 7, 0);
		// Three times as large: 12x9 from (5, 5) to (16, 13).
		scaled = draw(g -> DrawingPainterNatives.drawScaledImageBilinear(g, src, 5, 5, 3, 3, 255));
		shows(scaled, 5, 5, 1, 16, 5, 4, 16, 13, 12, 5, 13, 9, 17, 5, 0, 5, 14, 0);
		// Bilinear scaling blends pixels 1 and 2 between their centres.
		int between = px(scaled, 6, 5);
		assertTrue(between > 0x10 && between < 0x20, Integer.toHexString(between));
	}

	@Test
	void degenerateShapesDrawADotOrNothing() {
		byte[] thick = draw(g -> DrawingPainterNatives.drawThickLine(g, 10, 10, 10, 10, 3));
		// A line of no length draws nothing, even at thickness 3.
		lit(thick, false, 10, 10, 9, 10, 11, 10);
		for (Consumer<byte[]> dot : List.<Consumer<byte[]>>of(g -> LLUIPainter.drawCircle(g, 10, 10, 1),
				g -> LLUIPainter.drawEllipse(g, 10, 10, 1, 1), g -> LLUIPainter.drawCircleArc(g, 10, 10, 1, 0, 90))) {
			// A degenerate shape that loops forever fails here after 5 s instead of hanging the
			// run.
			byte[] gc = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> draw(dot));
			lit(gc, true, 10, 10);
			lit(gc, false, 11, 10, 10, 11);
		}
		// no arcs: each corner is an arc of no radius
		byte[] square = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> draw(g -> LLUIPainter.drawRoundRectangle(g, 10, 10, 3, 3, 0, 0)));
		lit(square, true, 10, 10, 11, 10, 12, 10, 10, 12, 12, 12);
		lit(square, false, 11, 11);
	}

	@Test
	void flippedPartOfAnImageCutByTheRightAndBottomSidesOfTheClip() {
		byte[] src = source();
		// the part (1, 1, 3, 2) of the image, each flip drawn at (11, 11): the clip (5, 5, 8, 8) keeps its first
		// columns and rows, from the same source pixels as without the clip
		for (DrawingFlip flip : DrawingFlip.values()) {
			// The check is the clip comparison inside draw.
			draw(g -> DrawingPainterNatives.drawFlippedImage(g, src, 1, 1, 3, 2, 11, 11, flip.val, 255));
		}
	}
}
