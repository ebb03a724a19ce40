/*
 * Adapts the MicroUI low-level display interface to a graphics engine. The synchronous methods
 * wrap MicroUI graphics-context and image byte arrays in wrapper objects and return the software
 * drawer supplied by NSystemDisplay. The asynchronous flush and render requests become integer
 * events on the front panel device's event queue and are not drawn directly. The nested
 * SoftwareDrawer forwards each drawing primitive to the engine after unwrapping the context to a
 * Window and any image to a Bitmap. Those unwrapping casts only succeed on objects made by this
 * class's map and new methods.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.engine.DisplayHelper;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;
import com.fenreren.engine.Bitmap;

import ej.drawing.DWDrawing;
import ej.drawing.LLDWPainter.DrawingCap;
import ej.drawing.LLDWPainter.DrawingFlip;
import ej.fp.EventQueue;
import ej.fp.FrontPanel;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIPainter.MicroUIGraphicsContext;
import ej.microui.display.LLUIPainter.MicroUIImage;
import ej.microui.display.UIDrawing;

public class DisplaySystemWrapper implements LLUIDisplay {
	
	/**
	 * addDisplayEvent puts the event code above this shift and leaves the lower 24 bits zero, so
	 * the queued display events carry no payload.
	 */
	private static final int EVENT_TYPE_SHIFT = 24; // corresponds to 3 bytes ~ 16 millions
	/**
	 * ORed into every display event code before the shift. Each code below already has bit 0x08
	 * set, so for them the OR leaves the value unchanged.
	 */
	private static final int DISPLAY_EVENT_FLAG = 0x08;


	/**
	 * Event codes placed in the top byte by addDisplayEvent. Of these, only the two flush codes
	 * and the render code are used in this class.
	 */
	static final int DRAW_EVENT_A = 0x08;
	static final int DRAW_EVENT_B = 0x09;
	static final int FLUSH_EVENT_FALSE = 0x0b;
	static final int FLUSH_EVENT_TRUE  = 0x0c;
	static final int DRAW_EVENT_E = 0x0d;
	static final int RENDER_EVENT = 0x0e;


	// synchronous
	@Override
	public UIDrawing getUIDrawerSoftware() {
		// Both drawer getters return the same NSystemDisplay call, so its result must be
		// assignable to both UIDrawing and DWDrawing, as SoftwareDrawer is.
		return NSystemDisplay.getSoftwareDrawer();
	}

	@Override
	public DWDrawing getDWDrawerSoftware() {
		return NSystemDisplay.getSoftwareDrawer();
	}

	@Override
	public MicroUIGraphicsContext mapMicroUIGraphicsContext(byte[] ej_gc) {
		// The wrapper is requested from NSystemDisplay rather than allocated, then pointed at the
		// given MicroUI byte array through map before it is returned.
		SGraphicsContextWrapper ret = NSystemDisplay.getSGraphicsContextWrapper();
		ret.map(ej_gc);
		return ret;
	}

	@Override
	public MicroUIImage mapMicroUIImage(byte[] ej_img) {
		// Like the context mapping, the image wrapper comes from NSystemDisplay and is re-mapped
		// to the given byte array on each call.
		SImageMetadataWrapper ret = NSystemDisplay.getSImageMetadataWrapper();
		ret.map(ej_img);
		return ret;
	}

	@Override
	public MicroUIGraphicsContext newMicroUIGraphicsContext(byte[] ej_gc) {
		// Unlike mapMicroUIGraphicsContext, this allocates a new wrapper on every call, so the
		// result is never the object NSystemDisplay hands out.
		SGraphicsContextWrapper ret = new SGraphicsContextWrapper();
		ret.map(ej_gc);
		return ret;
	}

	@Override
	public MicroUIImage newMicroUIImage(byte[] ej_img) {
		// Allocates a fresh image wrapper per call, in contrast to mapMicroUIImage.
		SImageMetadataWrapper ret = new SImageMetadataWrapper();
		ret.map(ej_img);
		return ret;
	}
	
	// asynchronous
	@Override
	public void requestFlush(boolean immediate) {
		// After the OR and shift in addDisplayEvent, an immediate flush is queued as 0x0c000000
		// and a deferred one as 0x0b000000. The method only enqueues the event and returns.
		addDisplayEvent(immediate? FLUSH_EVENT_TRUE : FLUSH_EVENT_FALSE);
	}
	
	
	@Override
	public void requestRender() {
		// Queued as 0x0e000000, since 0x08 | 0x0e is 0x0e before the 24-bit shift.
		addDisplayEvent(RENDER_EVENT);
	}
	
	/**
	 * Builds the event word as (flag | code) << 24. For example, code 0x0c gives 0x0c | 0x08 =
	 * 0x0c, then 0x0c000000. A code of 0x80 or above would set the sign bit of the resulting int.
	 */
	public static void addDisplayEvent(int data) {
		EventQueue evt = getEventQueue();
		evt.enqueudEvent (
				(DISPLAY_EVENT_FLAG | data) <<  EVENT_TYPE_SHIFT
				);
	}

	/**
	 * Looks up the queue through the front panel's device on every call and keeps no cached
	 * reference.
	 */
	public static EventQueue getEventQueue() {
		FrontPanel fp = FrontPanel.getFrontPanel();
		EventQueue evt = fp.getDevice().getEventQueue();
		return evt;
	}
	
	// utils

	@Override
	public int convertARGBColorToColorToDraw(int argb) {
		// Converts the colour through the engine returned by getDisplaySystem, so the result
		// depends on what that engine reports as available.
		return getDisplaySystem().argbColorToAvailableColor(argb);
	}

	@Override
	public int blend(int color1, int color2, int alpha) {
		// Blends through DisplayHelper.toColor, passing the two colours and alpha unchanged.
		return DisplayHelper.toColor(color1, color2, alpha);
	}

	@Override
	public int getDisplayPixelDepth() {
		// Returns a fixed 0 and does not consult the engine.
		return 0;
	}
	

	/**
	 * Casts to the wrapper type. An image that did not come from mapMicroUIImage or
	 * newMicroUIImage throws ClassCastException here.
	 */
	public static Bitmap getImage(MicroUIImage ej_img) {
		return ((SImageMetadataWrapper)ej_img).getSImageMetadata();
	}
	
	/**
	 * The same cast rule applies here: a context that did not come from this class's map or new
	 * methods fails with ClassCastException.
	 */
	public static Window getGraphicsContext(MicroUIGraphicsContext ej_gc) {
		return ((SGraphicsContextWrapper)ej_gc).getSGraphicsContext();
	}

	/**
	 * Every drawing call goes through this lookup, so each primitive uses whatever engine
	 * NSystemDisplay returns at that moment.
	 */
	public static GraphicsEngine getDisplaySystem() {
		return NSystemDisplay.getDisplaySystem();
	}

	/**
	 * Each method here unwraps the MicroUI context, and any source image, and then makes exactly
	 * one engine call. Only the argument order and a few derived values change along the way.
	 */
	static class SoftwareDrawer implements DWDrawing, UIDrawing {

		@Override
		public void drawPixel(MicroUIGraphicsContext ej_gc, int xCenter, int yCenter) {
			DisplaySystemWrapper.getDisplaySystem().drawPixel(DisplaySystemWrapper.getGraphicsContext(ej_gc), xCenter, yCenter);
		}

		@Override
		public void drawLine(MicroUIGraphicsContext ej_gc, int x1, int y1, int x2, int y2) {
			DisplaySystemWrapper.getDisplaySystem().drawLine(DisplaySystemWrapper.getGraphicsContext(ej_gc), x1, y1, x2, y2);
		}
		

		@Override
		public void drawHorizontalLine(MicroUIGraphicsContext ej_gc, int x, int y, int width) {
			DisplaySystemWrapper.getDisplaySystem().drawHLine(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width);
		}

		@Override
		public void drawVerticalLine(MicroUIGraphicsContext ej_gc, int x, int y, int height) {
			DisplaySystemWrapper.getDisplaySystem().drawVLine(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, height);
		}
		

		@Override
		public void drawRectangle(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height) {
			DisplaySystemWrapper.getDisplaySystem().drawRect(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height);
		}

		@Override
		public void fillRectangle(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height) {
			DisplaySystemWrapper.getDisplaySystem().fillRect(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height);
		}

		@Override
		public void drawRoundRectangle(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height, int arcWidth,
				int arcHeight) {
			DisplaySystemWrapper.getDisplaySystem().drawRoundRect(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height,
					arcWidth, arcHeight);
		}

		@Override
		public void fillRoundRectangle(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height, int arcWidth,
				int arcHeight) {
			DisplaySystemWrapper.getDisplaySystem().fillRoundRect(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height,
					arcWidth, arcHeight);
		}

		@Override
		public void drawCircleArc(MicroUIGraphicsContext ej_gc, int x, int y, int fullRadius, float startAngle,
				float sweepAngle) {
			// A circle arc is drawn as an elliptical arc, with fullRadius passed as both the width
			// and the height.
			DisplaySystemWrapper.getDisplaySystem().drawArc(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, fullRadius, fullRadius, startAngle, sweepAngle);
		}
		

		@Override
		public void drawEllipseArc(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height, float startAngle,
				float sweepAngle) {
			DisplaySystemWrapper.getDisplaySystem().drawArc(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height, startAngle, sweepAngle);
		}

		@Override
		public void fillCircleArc(MicroUIGraphicsContext ej_gc, int x, int y, int fullRadius, float startAngle,
				float sweepAngle) {
			// Like drawCircleArc, this reuses the engine's elliptical arc fill and passes
			// fullRadius twice.
			DisplaySystemWrapper.getDisplaySystem().fillArc(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, fullRadius, fullRadius, startAngle, sweepAngle);
		}
		
		@Override
		public void fillEllipseArc(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height, float startAngle,
				float sweepAngle) {
			DisplaySystemWrapper.getDisplaySystem().fillArc(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height, startAngle, sweepAngle);
		}

		@Override
		public void drawEllipse(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height) {
			DisplaySystemWrapper.getDisplaySystem().drawEllipse(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height);
		}

		@Override
		public void fillEllipse(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height) {
			DisplaySystemWrapper.getDisplaySystem().fillEllipse(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, width, height);
		}

		@Override
		public void drawCircle(MicroUIGraphicsContext ej_gc, int x, int y, int radius) {
			DisplaySystemWrapper.getDisplaySystem().drawCircle(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, radius);
		}

		@Override
		public void fillCircle(MicroUIGraphicsContext ej_gc, int x, int y, int radius) {
			DisplaySystemWrapper.getDisplaySystem().fillCircle(DisplaySystemWrapper.getGraphicsContext(ej_gc), x, y, radius);
		}

		@Override
		public void drawImage(MicroUIGraphicsContext ej_gc, MicroUIImage src, int dstX, int dstY, int srcX, int srcY,
				int width, int height, int alpha) {
			DisplaySystemWrapper.getDisplaySystem().drawImage(DisplaySystemWrapper.getGraphicsContext(ej_gc), DisplaySystemWrapper.getImage(src),
					dstX, dstY, srcX, srcY, width, height, alpha);
		}
		
		
		@Override
		public void drawThickFadedPoint(MicroUIGraphicsContext ej_gc, int x, int y, int thickness, int fade) {
			// The engine takes thickness and fade before the coordinates, so the MicroUI argument
			// order is rearranged here.
			DisplaySystemWrapper.getDisplaySystem().drawAAPoint(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, fade, x, y);
		}
		
		@Override
		public void drawThickFadedLine(MicroUIGraphicsContext ej_gc, int x1, int y1, int x2, int y2, int thickness, int fade,
				DrawingCap cap1, DrawingCap cap2) {
			// The cap enums are passed to the engine as their val numbers, one for each end of the
			// line.
			DisplaySystemWrapper.getDisplaySystem().drawAALine(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, fade, x1, y1, x2, y2, cap1.val, cap2.val);
		}
		@Override
		public void drawThickFadedCircle(MicroUIGraphicsContext ej_gc, int x, int y, int fullRadius, int thickness, int fade) {
			DisplaySystemWrapper.getDisplaySystem().drawAACircle(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, fade, x, y, fullRadius);
		}
		@Override
		public void drawThickFadedCircleArc(MicroUIGraphicsContext ej_gc, int x, int y, int fullRadius,
				float startAngle, float sweepAngle, int thickness, int fade, DrawingCap cap1, DrawingCap cap2) {
			// Arguments are rearranged to thickness, fade, centre and radius, then the angles and
			// the two cap values.
			DisplaySystemWrapper.getDisplaySystem().drawAACircleArc(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, fade, x, y, fullRadius, startAngle, sweepAngle, cap1.val, cap2.val);
		}
		@Override
		public void drawThickFadedEllipse(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height, int thickness, int fade) {
			DisplaySystemWrapper.getDisplaySystem().drawAAEllipse(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, fade, x, y, width, height);
		}

		@Override
		public void drawThickLine(MicroUIGraphicsContext ej_gc, int x1, int y1, int x2, int y2, int thickness) {
			// Thickness moves ahead of the endpoints to match the engine's signature. This call
			// takes no fade and no caps.
			DisplaySystemWrapper.getDisplaySystem().drawThickLine(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, x1, y1, x2, y2);
		}
		@Override
		public void drawThickCircle(MicroUIGraphicsContext ej_gc, int x, int y, int fullRadius, int thickness) {
			// Thickness goes first, and fullRadius is forwarded as the engine's radius argument.
			DisplaySystemWrapper.getDisplaySystem().drawThickCircle(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, x, y, fullRadius);
		}
		@Override
		public void drawThickEllipse(MicroUIGraphicsContext ej_gc, int x, int y, int width, int height, int thickness) {
			// drawn with the anti-aliased ellipse and no fade
			DisplaySystemWrapper.getDisplaySystem().drawAAEllipse(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, 0, x, y, width, height);
		}
		@Override
		public void drawThickCircleArc(MicroUIGraphicsContext ej_gc, int x, int y, int fullRadius, float startAngle, float sweepAngle, int thickness) {
			// Like the other thick shapes, thickness leads and the angles follow the radius.
			DisplaySystemWrapper.getDisplaySystem().drawThickCircleArc(DisplaySystemWrapper.getGraphicsContext(ej_gc), thickness, x, y, fullRadius, startAngle, sweepAngle);
		}
		
		@Override
		public void drawFlippedImage(MicroUIGraphicsContext ej_gc, MicroUIImage src, int dstX, int dstY, int width,
				int height, int xoffset, int yoffset, DrawingFlip flip, int alpha) {
			// The flip enum is passed as its val number, and the alpha travels last.
			DisplaySystemWrapper.getDisplaySystem().flipImage(DisplaySystemWrapper.getGraphicsContext(ej_gc), DisplaySystemWrapper.getImage(src), dstX, dstY, width, height, xoffset, yoffset, flip.val, alpha); 
		}
		@Override
		public void drawRotatedImageNearestNeighbor(MicroUIGraphicsContext ej_gc, MicroUIImage src, int dstX, int dstY,
				int xoffset, int yoffset, float angle, int alpha) {
			// Forwards the rotation with alpha and a constant false as the final argument.
			DisplaySystemWrapper.getDisplaySystem().rotateImageNearestNeighbor(DisplaySystemWrapper.getGraphicsContext(ej_gc), DisplaySystemWrapper.getImage(src), dstX, dstY, xoffset, yoffset, angle, alpha, false);
		}
		@Override
		public void drawRotatedImageBilinear(MicroUIGraphicsContext ej_gc, MicroUIImage src, int dstX, int dstY, int xoffset,
				int yoffset, float angle, int alpha) {
			DisplaySystemWrapper.getDisplaySystem().rotateImageBilinear(DisplaySystemWrapper.getGraphicsContext(ej_gc), DisplaySystemWrapper.getImage(src), dstX, dstY, xoffset, yoffset, angle, alpha, false);
		}
		@Override
		public void drawScaledImageNearestNeighbor(MicroUIGraphicsContext ej_gc, MicroUIImage src, int dstX, int dstY,
				float scaleX, float scaleY, int alpha) {
			// Forwards the scale factors, alpha and a constant false as the final argument.
			DisplaySystemWrapper.getDisplaySystem().scaleImageNearestNeighbor(DisplaySystemWrapper.getGraphicsContext(ej_gc), DisplaySystemWrapper.getImage(src), dstX, dstY, scaleX, scaleY, alpha, false);
		}
		@Override
		public void drawScaledImageBilinear(MicroUIGraphicsContext ej_gc, MicroUIImage src, int dstX, int dstY, float scaleX,
				float scaleY, int alpha) {
			// Same call shape as the nearest-neighbour scale, but it uses the engine's bilinear
			// variant.
			DisplaySystemWrapper.getDisplaySystem().scaleImageBilinear(DisplaySystemWrapper.getGraphicsContext(ej_gc), DisplaySystemWrapper.getImage(src), dstX, dstY, scaleX, scaleY, alpha, false);
		}

	}

}
