package ej.drawing;

import ej.drawing.LLDWPainter.DrawingCap;
import ej.drawing.LLDWPainter.DrawingFlip;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIPainter.MicroUIGraphicsContext;
import ej.microui.display.LLUIPainter.MicroUIImage;

public interface DWDrawing {
	
	/**
	 * Draw thick faded point.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param x x-coordinate of the point.
	 * @param y y-coordinate of the point.
	 * @param thickness thickness of the point.
	 * @param fade fade amount.
	 */
	public void drawThickFadedPoint(MicroUIGraphicsContext context, int x, int y, int thickness, int fade);

	/**
	 * Draw thick faded line.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param x1 x-coordinate of the start point
	 * @param y1 y-coordinate of the start point.
	 * @param x2 x-coordinate of the end point
	 * @param y2 y-coordinate of the end point.
	 * @param thickness thickness of the line.
	 * @param fade fade amount.
	 * @param startCap kind of cap used for the start point of the line.
	 * @param endCap kind of cap used for the end point of the line.
	 */
	public void drawThickFadedLine(MicroUIGraphicsContext context, int x1, int y1, int x2, int y2,
			int thickness, int fade, LLDWPainter.DrawingCap startCap, LLDWPainter.DrawingCap endCap);

	/**
	 * Draw thick faded circle.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param xc x-coordinate of the circle center.
	 * @param yc y-coordinate of the circle center.
	 * @param radius radius of the circle.
	 * @param thickness thickness of the circle.
	 * @param fade fade amount.
	 */
	public void drawThickFadedCircle(MicroUIGraphicsContext context, int xc, int yc,
			int radius, int thickness, int fade);

	/**
	 * Draw thick faded circle arc.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param xc x-coordinate of the circle center.
	 * @param yc y-coordinate of the circle center.
	 * @param radius radius of the circle.
	 * @param startAngle starting angle (in degrees) of the beginning of the arc.
	 * @param endAngle ending angle (in degrees) of the end of the arc.
	 * @param thickness thickness of the circle.
	 * @param fade fade amount.
	 * @param startCap kind of cap used for the start of the arc.
	 * @param endCap kind of cap used for the end of the arc.
	 */
	public void drawThickFadedCircleArc(MicroUIGraphicsContext context, int xc, int yc,
			int radius, float startAngle, float endAngle, int thickness, 
			int fade, DrawingCap startCap, DrawingCap endCap);

	/**
	 * Draw thick faded ellipse.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param x x-coordinate of the top-left corner.
	 * @param y y-coordinate of the top-left corner.
	 * @param width total width of the frame for the ellipse.
	 * @param height total height of the frame for the ellipse.
	 * @param thickness thickness of the ellipse.
	 * @param fade fade amount.
	 */
	public void drawThickFadedEllipse(MicroUIGraphicsContext context, int x, int y,
			int width, int height, int thickness, int fade);

	/**
	 * Draw thick line.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param x1 x-coordinate of the start point
	 * @param y1 y-coordinate of the start point.
	 * @param x2 x-coordinate of the end point
	 * @param y2 y-coordinate of the end point.
	 * @param thickness thickness of the line.
	 */
	public void drawThickLine(MicroUIGraphicsContext context, int x1, int y1, int x2, int y2, int thickness);

	/**
	 * Draw thick circle.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param xc x-coordinate of the circle center.
	 * @param yc y-coordinate of the circle center.
	 * @param radius radius of the circle.
	 * @param thickness thickness of the circle.
	 */
	public void drawThickCircle(MicroUIGraphicsContext context, int xc, int yc, int radius, int thickness);


	/**
	 * Draw thick ellipse.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param x x-coordinate of the top-left corner.
	 * @param y y-coordinate of the top-left corner.
	 * @param width total width of the frame for the ellipse.
	 * @param height total height of the frame for the ellipse.
	 * @param thickness thickness of the ellipse.
	 */
	public void drawThickEllipse(MicroUIGraphicsContext context, int x, int y,
			int width, int height, int thickness);


	/**
	 * Draw thick circle arc.
	 * @param context the graphics context on which the primitive is drawn.
	 * @param xc x-coordinate of the circle center.
	 * @param yc y-coordinate of the circle center.
	 * @param radius radius of the circle.
	 * @param startAngle starting angle (in degrees) of the beginning of the arc.
	 * @param endAngle ending angle (in degrees) of the end of the arc.
	 * @param thickness thickness of the circle.
	 */
	public void drawThickCircleArc(MicroUIGraphicsContext context, int xc, int yc,
			int radius, float startAngle, float endAngle, int thickness);

	/**
	 * Draw a flipped image.
	 * 
	 * @param graphicsContext the graphics context on which the primitive is drawn.
	 * @param image the image.
	 * @param x the X coordinate to draw the image at.
	 * @param y the Y coordiante to draw the image at.
	 * @param srcX the source X coordinate of the upper left corner of the rectangle to draw within the image.
	 * @param srcY the source Y coordinate of the upper left corner of the rectangle to draw within the image.
	 * @param srcWidth the source width of the rectangle to draw within the image in pixels.
	 * @param srcHeight the source height of the rectangle to draw within the image in pixels.
	 * @param flip the flip kind.
	 * @param alpha the alpha component applied to each pixel to draw.
	 */
	public void drawFlippedImage(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, DrawingFlip flip, int alpha);

	/**
	 * Draw a rotated image using "nearest neighbor" algorithm.
	 * 
	 * @param graphicsContext the graphics context on which the primitive is drawn.
	 * @param image the image.
	 * @param x the X coordinate to draw the image at.
	 * @param y the Y coordinate to draw the image at.
	 * @param pivotX the X coordinate of associated center of the rotation in the image coordinate system.
	 * @param pivotY the Y coordinate of associated center of the rotation in the image coordinate system.
	 * @param angle The rotation angle in degrees.
	 * @param alpha the alpha component applied to each pixel to draw.
	 */
	public void drawRotatedImageNearestNeighbor(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, int pivotX, int pivotY, float angle, int alpha);

	/**
	 * Draw a rotated image using "bilinear interpolation" algorithm.
	 * 
	 * @param graphicsContext the graphics context on which the primitive is drawn.
	 * @param image the image.
	 * @param x the X coordinate to draw the image at.
	 * @param y the Y coordinate to draw the image at.
	 * @param pivotX the X coordinate of associated center of the rotation in the image coordinate system.
	 * @param pivotY the Y coordinate of associated center of the rotation in the image coordinate system.
	 * @param angle The rotation angle in degrees, used to compute the rotation.
	 * @param alpha the alpha component applied to each pixel to draw.
	 */
	public void drawRotatedImageBilinear(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, int pivotX, int pivotY, float angle, int alpha);

	/**
	 * Draw a scaled image using "nearest neighbor" algorithm.
	 * 
	 * @param graphicsContext the graphics context on which the primitive is drawn.
	 * @param image the image.
	 * @param x the X coordinate to draw the image at.
	 * @param y the Y coordinate to draw the image at.
	 * @param scaleX the scale factor to apply according to the X-axis.
	 * @param scaleY the scale factor to apply according to the Y-axis.
	 * @param alpha the alpha component applied to each pixel to draw.
	 */
	public void drawScaledImageNearestNeighbor(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, float scaleX, float scaleY, int alpha);

	/**
	 * Draw a scaled image using "bilinear interpolation" algorithm.
	 * 
	 * @param graphicsContext the graphics context on which the primitive is drawn.
	 * @param image the image.
	 * @param x the X coordinate to draw the image at.
	 * @param y the Y coordinate to draw the image at.
	 * @param scaleX the scale factor to apply according to the X-axis.
	 * @param scaleY the scale factor to apply according to the Y-axis.
	 * @param alpha the alpha component applied to each pixel to draw.
	 */
	public void drawScaledImageBilinear(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, float scaleX, float scaleY, int alpha);

	
	public static interface DWDrawingDefault extends DWDrawing {
		
		@Override
		default void drawThickFadedPoint(MicroUIGraphicsContext context, int x, int y, int thickness, int fade) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickFadedPoint(context, x, y, thickness, fade);
		}

		@Override
		default void drawThickFadedLine(MicroUIGraphicsContext context, int x1, int y1, int x2, int y2,
				int thickness, int fade, LLDWPainter.DrawingCap startCap, LLDWPainter.DrawingCap endCap) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickFadedLine(context, x1, y1, x2, y2, thickness, fade,
					startCap, endCap);
		}

		@Override
		default void drawThickFadedCircle(MicroUIGraphicsContext context, int xc, int yc,
				int radius, int thickness, int fade) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickFadedCircle(context, xc, yc, radius, thickness, fade);
		}

		@Override
		default void drawThickFadedCircleArc(MicroUIGraphicsContext context, int xc, int yc,
				int radius, float startAngle, float endAngle, int thickness, int fade, DrawingCap startCap,
				DrawingCap endCap) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickFadedCircleArc(context, xc, yc, radius, startAngle, endAngle, thickness,
					fade, startCap, endCap);
			
		}

		@Override
		default void drawThickFadedEllipse(MicroUIGraphicsContext context, int x, int y,
				int width, int height, int thickness, int fade) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickFadedEllipse(context, x, y, width, height, thickness, fade);
			
		}

		@Override
		default void drawThickLine(MicroUIGraphicsContext context, int x1, int y1, int x2, int y2, int thickness) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickLine(context, x1, y1, x2, y2, thickness);
		}

		@Override
		default void drawThickCircle(MicroUIGraphicsContext context, int xc, int yc, int radius, int thickness) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickCircle(context, xc, yc, radius, thickness);
		}

		@Override
		default void drawThickEllipse(MicroUIGraphicsContext context, int x, int y,
				int width, int height, int thickness) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickEllipse(context, x, y, width, height, thickness);
		}

		@Override
		default void drawThickCircleArc(MicroUIGraphicsContext context, int xc, int yc,
				int radius, float startAngle, float endAngle, int thickness) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawThickCircleArc(context, xc, yc, radius, startAngle, endAngle, thickness);
		}

		@Override
		default void drawFlippedImage(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, LLDWPainter.DrawingFlip flip, int alpha) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawFlippedImage(graphicsContext, image, x, y, srcX, srcY, srcWidth, srcHeight, flip, alpha);
		}

		@Override
		default void drawRotatedImageNearestNeighbor(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, int pivotX, int pivotY, float angle, int alpha) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawRotatedImageNearestNeighbor(graphicsContext, image, x, y, pivotX,
					pivotY, angle, alpha);
		}

		@Override
		default void drawRotatedImageBilinear(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, int pivotX, int pivotY, float angle, int alpha) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawRotatedImageBilinear(graphicsContext, image, x, y, pivotX, pivotY, angle, alpha);
		}

		@Override
		default void drawScaledImageNearestNeighbor(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, float scaleX, float scaleY, int alpha) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawScaledImageNearestNeighbor(graphicsContext, image, x, y, scaleX, scaleY, alpha);
		}

		@Override
		default void drawScaledImageBilinear(MicroUIGraphicsContext graphicsContext, MicroUIImage image, int x, int y, float scaleX, float scaleY, int alpha) {
			LLUIDisplay.Instance.getDWDrawerSoftware().drawScaledImageBilinear(graphicsContext, image, x, y, scaleX, scaleY, alpha);
		}
		
	}
}
