package ej.drawing;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Static entry points that pass every argument unchanged to the method of the same name in
 * NSystemDisplay. Nothing is checked, clipped, rounded or converted here, so the rules on
 * arguments are those of the callee. Array arguments are handed over as references, not copied
 * here.
 */
public class DrawingPainterNatives {
	
	/**
	 * Draw thick faded point
	 * @param context the graphics context
	 * @param x x-coordinate of the center of the point
	 * @param y y-coordinate of the center of the point
	 * @param thickness thickness of the point
	 * @param fade fade amount
	 */
	public static void drawThickFadedPoint(byte context[], int x, int y, int thickness, int fade) {
		NSystemDisplay.drawThickFadedPoint(context, x, y, thickness, fade);
	}
	
	/**
	 * Draw thick faded line
	 * @param context the graphics context
	 * @param x1 x-coordinate of the first point
	 * @param y1 y-coordinate of the first point
	 * @param x2 x-coordinate of the end point
	 * @param y2 y-coordinate of the end point
	 * @param thickness thickness of the line.
	 * @param fade fade amount
	 * @param startCap cap style for drawing the start point of the line
	 * @param endCap cap style for drawing the end point of the line
	 */
	public static void drawThickFadedLine(byte context[], int x1, int y1, int x2, int y2, int thickness, int fade, int startCap, int endCap) {
		NSystemDisplay.drawThickFadedLine(context, x1, y1, x2, y2, thickness, fade, startCap, endCap);
	}

	
	/**
	 * Draw thick faded circle arc
	 * @param context the graphics context
	 * @param xc x-coordinate of the circle center
	 * @param yc y-coordinate of the circle center
	 * @param radius radius of the circle
	 * @param startAngle starting angle (in degrees) of the beginning of the arc
	 * @param endAngle ending angle (in degrees) of the end of the arc
	 * @param thickness thickness of the circle.
	 * @param fade fade amount
	 * @param startCap cap style for drawing the start of the arc
	 * @param endCap cap style for drawing the end of the arc
	 */
	public static void drawThickFadedCircleArc(byte context[], int xc, int yc, int radius, float startAngle, float endAngle, int thickness, int fade, int startCap, int endCap) {
		// Both angles are floats forwarded as given. endAngle is not compared with startAngle, and
		// neither angle is brought into a single turn.
		NSystemDisplay.drawThickFadedCircleArc(context, xc, yc, radius, startAngle, endAngle, thickness, fade, startCap, endCap);
	}
	
	/**
	 * Draw an thick faded ellipse
	 * @param context the graphics context
	 * @param x x-coordinate of the top-left corner.
	 * @param y y-coordinate of the top-left corner.
	 * @param width total width of the frame for the ellipse
	 * @param height total height of the frame for the ellipse
	 * @param thickness thickness of the ellipse.
	 * @param fade fade amount
	 */
	public static void drawThickFadedEllipse(byte context[], int x, int y, int width, int height, int thickness, int fade) {
		NSystemDisplay.drawThickFadedEllipse(context, x, y, width, height, thickness, fade);
	}
	
	/**
	 * Draw an thick faded circle
	 * @param context the graphics context
	 * @param xc x-coordinate of the circle center
	 * @param yc y-coordinate of the circle center
	 * @param radius radius of the circle
	 * @param thickness thickness of the circle.
	 * @param fade fade amount
	 */
	public static void drawThickFadedCircle(byte context[], int xc, int yc, int radius, int thickness, int fade) {
		NSystemDisplay.drawThickFadedCircle(context, xc, yc, radius, thickness, fade);
	}
	
	/**
	 * Draw an thick line
	 * @param context the graphics context
	 * @param x1 x-coordinate of the first point
	 * @param y1 y-coordinate of the first point
	 * @param x2 x-coordinate of the end point
	 * @param y2 y-coordinate of the end point
	 * @param thickness the thickness of the line.
	 */
	public static void drawThickLine(byte context[], int x1, int y1, int x2, int y2, int thickness) {
		NSystemDisplay.drawThickLine(context, x1, y1, x2, y2, thickness);
	}
	
	/**
	 * Draw an thick circle arc
	 * @param context the graphics context
	 * @param xc x-coordinate of the circle center
	 * @param yc y-coordinate of the circle center
	 * @param radius radius of the circle
	 * @param startAngle starting angle (in degrees) of the beginning of the arc
	 * @param endAngle ending angle (in degrees) of the end of the arc
	 * @param thickness thickness of the circle.
	 */
	public static void drawThickCircleArc(byte context[], int xc, int yc, int radius, float startAngle, float endAngle, int thickness) {
		NSystemDisplay.drawThickCircleArc(context, xc, yc, radius, startAngle, endAngle, thickness);
	}
	
	/**
	 * Draw an thick circle.
	 * @param context the graphics context
	 * @param xc x-coordinate of the circle center
	 * @param yc y-coordinate of the circle center
	 * @param radius radius of the circle
	 * @param thickness thickness of the circle.
	 */
	public static void drawThickCircle(byte context[], int xc, int yc, int radius, int thickness) {
		NSystemDisplay.drawThickCircle(context, xc, yc, radius, thickness);
	}
	
	/**
	 * Draw an thick ellipse
	 * @param context the graphics context
	 * @param x x-coordinate of the top-left corner.
	 * @param y y-coordinate of the top-left corner.
	 * @param width total width of the frame for the ellipse
	 * @param height total height of the frame for the ellipse
	 * @param thickness thickness of the ellipse.
	 */
	public static void drawThickEllipse(byte context[], int x, int y, int width, int height, int thickness) {
		NSystemDisplay.drawThickEllipse(context, x, y, width, height, thickness);
	}
	
	/**
	 * The points and texturing arrays go to the callee without any check on their lengths.
	 */
	public static void drawDeformedImage(byte context[], byte image[], int points[], byte texturing[]) {
		NSystemDisplay.drawDeformedImage(context, image, points, texturing);
	}

	/**
	 * The scale factors stay floats up to the callee, and alpha is passed as a raw int with no
	 * range check here.
	 */
	public static void drawScaledImageNearestNeighbor(byte context[], byte image[], int x, int y, float scaleX, float scaleY, int alpha) {
		NSystemDisplay.drawScaledImageNearestNeighbor(context, image, x, y, scaleX, scaleY, alpha);
	}
	
	public static void drawScaledImageBilinear(byte context[], byte image[], int x, int y, float scaleX, float scaleY, int alpha) {
		NSystemDisplay.drawScaledImageBilinear(context, image, x, y, scaleX, scaleY, alpha);
	}
	
	/**
	 * srcX, srcY, srcWidth and srcHeight select the area of the source image. None of them is
	 * checked against the image size here, and flip is passed as a raw int.
	 */
	public static void drawFlippedImage(byte context[], byte image[], int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int flip, int alpha) {
		NSystemDisplay.drawFlippedImage(context, image, x, y, srcX, srcY, srcWidth, srcHeight, flip, alpha);
	}

	/**
	 * The pivot coordinates and angle are forwarded as given. The angle is not normalised, so
	 * values beyond one turn reach the callee unchanged.
	 */
	public static void drawRotatedImageBilinear(byte context[], byte image[], int x, int y, int pivotX, int pivotY, float angle, int alpha) {
		NSystemDisplay.drawRotatedImageBilinear(context, image, x, y, pivotX, pivotY, angle, alpha );
	}
	
	public static void drawRotatedImageNearestNeighbor(byte context[], byte image[], int x, int y, int pivotX, int pivotY, float angle, int alpha) {
		NSystemDisplay.drawRotatedImageNearestNeighbor(context, image, x, y, pivotX, pivotY, angle, alpha );
	}

	/**
	 * Returns the int result of the callee unchanged. The format array is forwarded as given.
	 */
	public static int drawCharWithRotationBil(byte context[], byte font[], char character, int x, int y, int pivotX, int pivotY, float angle, int alpha, byte format[]) {
		return NSystemDisplay.drawCharWithRotationBil(context, font, character, x, y, pivotX, pivotY, angle, alpha, format);
	}
	
	/**
	 * Differs from drawCharWithRotationBil only in the callee it forwards to. The same arguments
	 * and the same unchanged int result apply.
	 */
	public static int drawCharWithRotationNN(byte context[], byte font[], char character, int x, int y, int pivotX, int pivotY, float angle, int alpha, byte format[]) {
		return NSystemDisplay.drawCharWithRotationNN(context, font, character, x, y, pivotX, pivotY, angle, alpha, format);
	}
	
	/**
	 * Draw polygon.
	 * @param context the graphics context
	 * @param coordinates the point cloud to draw
	 * @param length the number of points to draw
	 */
	public static void drawPolygon(byte context[], int coordinates[], int length) {
		// length travels apart from the array, so it is not compared with coordinates.length here.
		NSystemDisplay.drawPolygon(context, coordinates, length);
	}
	
	/**
	 * Fill polygon.
	 * @param context the graphic context
	 * @param coordinates the point cloud to draw
	 * @param length the number of points to draw
	 * @param format the pixel format
	 */
	public static void fillPolygon(byte context[], int coordinates[], int length, byte format[]) {
		// Like drawPolygon, the point count is not checked against the array. The format array is
		// forwarded as given.
		NSystemDisplay.fillPolygon(context, coordinates, length, format);
	}

}
