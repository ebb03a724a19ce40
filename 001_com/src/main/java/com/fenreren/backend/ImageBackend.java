/*
 * Implements the engine's drawing and image calls on ImageRegistry, which keeps each backend image
 * under an int address stored at offset 0 of its Bitmap. A copy runs in two stages: prepare calls
 * choose a PixelReader from the source's format byte and record the destination address and blend
 * flags, then each per-pixel copy reads through that reader and blends into the destination.
 * imageAddress, drawParam, pixelReader and imageToDecode are shared by these calls, so each
 * prepare step must come before the reads and draws that use its state.
 */
package com.fenreren.backend;

import runtime.util.IntRef;
import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.ImageUtilsStruct;

import com.fenreren.backend.readers.Format19PixelReader;
import com.fenreren.backend.readers.Format20PixelReader;
import com.fenreren.backend.readers.Format21PixelReader;
import com.fenreren.backend.readers.Format22PixelReader;
import com.fenreren.engine.Bitmap;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.PixelUtil;
import com.fenreren.engine.Window;
import com.fenreren.graphics.blending.ColorBlender;
import com.fenreren.graphics.image.DecodedImage;
import com.fenreren.graphics.image.ImageDecoderSupport;
import com.fenreren.graphics.image.ImageRegistry;
import com.fenreren.graphics.image.PixelDecoder;
import com.fenreren.graphics.image.PixelRenderer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Graphics engine backend drawing into the images managed by {@link ImageRegistry}.
 * Decoded images are allocated through the engine set by
 * {@link #setDisplaySystem(GraphicsEngine) setDisplaySystem}.
 */
public abstract class ImageBackend extends GraphicsEngine {

	/** Backend image address */
	private int imageAddress;

	/**
	 * Blend flags from the last platformImageUtilsPrepareDraw; its low byte being all ones,
	 * together with an opaque source pixel, lets platformImageUtilsDraw skip blending.
	 */
	private int drawParam;

	/**
	 * Decoder opened by platformInitNewOffscreen; set and convert calls write through it until
	 * platformFinalizeOffscreen ends decoding and clears it.
	 */
	public PixelRenderer imageToDecode;

	/**
	 * Reader chosen by platformImageUtilsPrepareRead; every platformImageUtilsRead goes through
	 * it.
	 */
	private PixelReader pixelReader;

	/**
	 * Set by platformStartup and written into the screen by platformInitialize, so startup must
	 * run first or 0 is written.
	 */
	private int lcdColorFormat;

	/**
	 * Engine whose openOffScreenAlgorithm allocates images decoded by platformBackendDecodeImage.
	 */
	private GraphicsEngine displaySystem;

	/**
	 * Configures the decoder support first, copies the three layout flags into the inherited
	 * engine fields, and makes this backend its own display system until setDisplaySystem replaces
	 * it.
	 */
	public ImageBackend(boolean bigEndian, boolean isMemoryXYLayout, boolean isByteXYLayout) {
		ImageDecoderSupport.configure();
		EmbIsBigEndian = bigEndian;
		EmbIsMemoryXYLayout = isMemoryXYLayout;
		EmbIsByteXYLayout = isByteXYLayout;
		setDisplaySystem(this);
	}

	/**
	 * Makes the window's image, read from offset 0, the target of later pixel and rectangle calls.
	 */
	public void preDraw(Window w) {
		imageAddress = w.readInt(0);
	}

	@Override
	public void platformDisposeOffscreen(int imageAddr) {
		ImageRegistry.disposeImage(imageAddr);
	}

	@Override
	protected int platformGetMemWHInBytes(final int format, final int width, final int height, final int rowLengthPaddingInBytes) {
		return rowLengthPaddingInBytes;
	}

	@Override
	public void platformLinkImage(final Bitmap b, final int imageHandle, final boolean setFullyOpaque) {
		ImageRegistry.renderTo(b, imageHandle, setFullyOpaque);
	}

	@Override
	public void platformDrawRegion(final Bitmap source, final int xsrc, final int ysrc, final int width, final int height, final int sourceWidth,
			final int sourceHeight, final Window destWin, final int windowPosX, final int windowPosY, final int windowSizeX, final int windowSizeY,
			final int info, final int flags, final int transform) {

		int startX = 0;
		int startY = 0;
		int dx = 0;
		int dy = 0;
		boolean swapXY = true;

		// Each transform sets where the first pixel lands and the step per pixel and per source
		// row. When swapXY is true a source row is written along a destination row (x2 moves by
		// dx, then the row by dy); when false it is written down a destination column (y2 moves by
		// dy, then the column by dx).
		switch (transform) {
			case 0:
				// flip 0
			case 8:
				// flip 8
				startX = windowPosX;
				startY = windowPosY;
				dx = 1;
				dy = 1;
				swapXY = true;
				break;
			case 2:{
				// flip 2
				startX = windowPosX+height-1;
				startY = windowPosY;
				dx = -1;
				dy = 1;
				swapXY = false;
				break;
			}
			case 1:{
				// flip 1
				startX = windowPosX;
				startY = windowPosY;
				dx = 1;
				dy = 1;
				swapXY = false;
				break;
			}
			// Transforms 4 and 9 share a start at the bottom-right corner with both steps -1; with
			// forward loops, as for 4, pixel (xsrc, ysrc) lands at the bottom-right, while the
			// reversed loops used for 9 put (xsrcMax, ysrcMax) there instead.
			case 4:
				// flip 4
			case 9:{
				// flip 9
				startX = windowPosX+width-1;
				startY = windowPosY+height-1;
				dx = -1;
				dy = -1;
				swapXY = true;
				break;
			}
			case 3:{
				// flip 3
				startX = windowPosX+width-1;
				startY = windowPosY;
				dx = -1;
				dy = 1;
				swapXY = true;
				break;
			}
			case 5:{
				// flip 5
				startX = windowPosX+height-1;
				startY = windowPosY+width-1;
				dx = -1;
				dy = -1;
				swapXY = false;
				break;
			}
			case 6:{
				// flip 6
				startX = windowPosX;
				startY = windowPosY+height-1;
				dx = 1;
				dy = -1;
				swapXY = true;
				break;
			}
			case 7:{
				// flip 7
				startX = windowPosX;
				startY = windowPosY+width-1;
				dx = 1;
				dy = -1;
				swapXY = false;
				break;
			}
		}

		// The struct is passed along but not read by this class's copy methods, which keep their
		// state in fields.
		final ImageUtilsStruct imageUtils = platformImageUtilsGetStruct();
		// Picks the source reader and points imageAddress and drawParam at the window before any
		// pixel is copied.
		platformImageUtilsPrepareCopy(imageUtils, source, destWin, info, flags);

		// Inclusive bounds: width 3 from xsrc 5 gives columns 5 to 7, and a width or height of 0
		// copies nothing.
		final int xsrcMax = xsrc+width-1;
		final int ysrcMax = ysrc+height-1;
		if (swapXY) {
			if (transform == 9) {
				// with reverse loops
				for (int y = ysrcMax; y >= ysrc; y--) {
					int x2 = startX;
					for (int x = xsrcMax; x >= xsrc; x--) {
						platformImageUtilsCopy(imageUtils, x, y, x2, startY);
						x2 += dx;
					}
					startY += dy;
				}
			} else {
				for (int y = ysrc; y <= ysrcMax; y++) {
					int x2 = startX;
					for (int x = xsrc; x <= xsrcMax; x++) {
						platformImageUtilsCopy(imageUtils, x, y, x2, startY);
						x2 += dx;
					}
					startY += dy;
				}
			}
		} else {
			for (int y = ysrc; y <= ysrcMax; y++) {
				int y2 = startY;
				for (int x = xsrc; x <= xsrcMax; x++) {
					platformImageUtilsCopy(imageUtils, x, y, startX, y2);
					y2 += dy;
				}
				startX += dx;
			}
		}
	}

	@Override
	public void dispose() {
		// nothing to do
	}

	@Override
	public int argbColorToAvailableColor(final int color) {
		return ImageRegistry.roundTripColor(this, color);
	}

	@Override
	public void platformDrawARGBPixel(final Bitmap b, final int x, final int y, final int argbColor) {
		// The bitmap argument is ignored; the pixel goes to imageAddress as set by the last
		// preDraw or prepare call.
		platformDrawARGBPixel(imageAddress, x, y, argbColor);
	}

	/**
	 * Draw a pixel in a backend image. Its argument <code>argbColor</code> is in
	 * ARGB format.
	 *
	 * @param iw         the image modified
	 * @param x          the x coordinate
	 * @param y          the y coordinate
	 * @param argbColor  the color in ARGB format
	 */
	public void platformDrawARGBPixel(final int iw, final int x, final int y, final int argbColor) {
		// The colour first goes through the same conversion that argbColorToAvailableColor
		// returns.
		ImageRegistry.getImage(iw).drawPixel(x, y, ImageRegistry.roundTripColor(this, argbColor));
	}

	@Override
	public void platformDrawLCDPixel(final Bitmap b, final int x, final int y, final int displayColor) {
		platformDrawARGBPixel(b, x, y, convertDisplayColorToARGBColor(displayColor));
	}

	public abstract int convertDisplayColorToARGBColor(int  displayColor);

	public abstract boolean prepareBlendingOfIndexedColors(AtomicInteger color1, AtomicInteger color2);

	@Override
	public boolean platformPrepareBlending(final IntRef color1, final IntRef color2) {
		// Only slot 0 of each IntRef is used, and on false both are left unchanged.
		final AtomicInteger c1 = new AtomicInteger(color1.get(0));
		final AtomicInteger c2 = new AtomicInteger(color2.get(0));
		if (!prepareBlendingOfIndexedColors(c1, c2)) {
			return false;
		}
		color1.set(0, c1.get());
		color2.set(0, c2.get());
		return true;
	}

	@Override
	public void platformDrawRect(final Window w, final int x1, final int y1, final int x2, final int y2, final int color) {
		ImageRegistry.getImage(imageAddress).drawRectangle(x1, y1, x2 - x1, y2 - y1, ImageRegistry.roundTripColor(this, color));
	}

	@Override
	public void platformFillRect(final Window w, final int x1, final int y1, final int x2, final int y2, final int color) {
		// Corners are inclusive: x1 2 and x2 5 fill 4 pixels.
		ImageRegistry.getImage(imageAddress).fillRectangle(x1, y1, x2 - x1 + 1, y2 - y1 + 1, ImageRegistry.roundTripColor(this, color));
	}

	@Override
	public int getDisplayColor(final int color) {
		return ImageRegistry.roundTripColor(this, color);
	}

	@Override
	public boolean platformStartup() {
		// Computed once from the LCD format byte and kept for platformInitialize.
		lcdColorFormat = ImageRegistry.decodeByteColor(this, platformGetLCDFormat());
		return true;
	}

	@Override
	public void platformInitialize(final Bitmap screen) {
		screen.writeInt(0, lcdColorFormat);
	}

	@Override
	public void platformLoadRAWImage(final ImageHandle h, final int length, final Bitmap b) {
		// Copies length bytes from the handle's offset into an array; the registry decodes them
		// with the configured byte order, and the returned address is stored at offset 0 of the
		// bitmap.
		final byte[] data = new byte[length];
		int offset = h.getOffset();
		int i = length;
		while (--i>=0) {
			data[i] = h.readByte(offset+i);
		}
		b.writeInt(0, ImageRegistry.decodeImage(this, data, EmbIsBigEndian));
	}

	@Override
	public int platformGetImageDataAddress(Bitmap b) {
		return 0;
	}

	@Override
	public int platformReadARGBPixel(final Bitmap b, final int x, final int y) {
		return ImageRegistry.getPixelAt(b.readInt(0), x, y);
	}

	@Override
	protected int getImageDataAlignment() {
		return 1;
	}

	@Override
	public int platformGetGraphicsBufferMemoryHeight() {
		return platformGetLCDHeight();
	}

	@Override
	public int platformGetGraphicsBufferMemoryWidth() {
       return platformGetLCDWidth();
	}

	@Override
	public void platformInitNewOffscreen(final Bitmap b, final ImageHandle img, final int dataOffset, final int pixelDataOffset) {
		// Creates the image from the shorts at offsets 4 and 6 and the format byte at 10, stores
		// its address, then opens a decoder on it at the handle's offset.
		b.writeInt(0, ImageRegistry.createImage(b.readShort(4), b.readShort(6), b.readByte(10)));
		imageToDecode = ImageRegistry.createDecoder(this, b.readInt(0), b.readByte(10), img.getOffset());
	}

	@Override
	public void platformFinalizeOffscreen() {
		// Clearing the decoder makes a second call do nothing.
		if (imageToDecode!=null) {
			((PixelDecoder) imageToDecode).canvas.endDecoding();
			imageToDecode = null;
		}
	}

	@Override
	public boolean platformIsFullyOpaque(Bitmap b) {
		return ImageRegistry.isValid(b.readInt(0));
	}

	@Override
	public void platformSetFullyOpaque(Bitmap b) {
		ImageRegistry.setDirty(b.readInt(0));
	}

	@Override
	public void platformConvertImage(final Bitmap source, final Bitmap dest, final int xsrc, final int ysrc, final int width, final int height, final int xdst, int ydst) {
		// Pixels are then written through imageToDecode, so platformInitNewOffscreen must have
		// opened a decoder first.
		ImageRegistry.drawTo(this, dest.readInt(0), 0);

		int xStart = xdst;
		// y runs from ysrc to ysrc+height-1 and x likewise, with the destination column and row
		// advancing alongside.
		for (int y = ysrc -1; ++y < ysrc + height; ) {
			int x2 = xStart;
			for (int x = xsrc -1; ++x < xsrc + width; ) {
				ImageRegistry.drawDecoded(imageToDecode, x2++, ydst, ImageRegistry.getPixelAt(source.readInt(0), x, y));
			}
			ydst++;
		}
		// The destination is only marked fully opaque when the source is.
		if (platformIsFullyOpaque(source)) {
			platformSetFullyOpaque(dest);
		}
	}

	@Override
	public ImageUtilsStruct platformImageUtilsGetStruct() {
		return null;
	}

	@Override
	public void platformImageUtilsPrepareCopy(ImageUtilsStruct imageData, Bitmap source, Bitmap dest, int info, int flags) {
		platformImageUtilsPrepareRead(imageData, source, info);
		platformImageUtilsPrepareDraw(imageData, dest, flags);
	}

	@Override
	public void platformImageUtilsPrepareDraw(ImageUtilsStruct imageData, Bitmap dest, int flags) {
		imageAddress = dest.readInt(0);
		drawParam = flags;
	}

	@Override
	public void platformImageUtilsPrepareSet(ImageUtilsStruct imageData, Bitmap dest) {
		imageAddress = dest.readInt(0);
	}

	@Override
	public void platformImageUtilsPrepareRead(ImageUtilsStruct imageData, Bitmap source, int info) {
		// The format byte at offset 10 picks the reader: 19 to 22 have their own readers, and any
		// other format reads through the registry with DirectPixelReader.
		switch (source.readByte(10)) {
			case 19:
				pixelReader = new Format19PixelReader(source, info);
				break;
			case 20:
				pixelReader = new Format20PixelReader(source, info);
				break;
			case 21:
				pixelReader = new Format21PixelReader(source, info);
				break;
			case 22:
				pixelReader = new Format22PixelReader(source, info);
				break;
			default:
				pixelReader = new DirectPixelReader(this, source, info);
				break;
		}
	}

	@Override
	public void platformImageUtilsCopy(ImageUtilsStruct imageData, int x1, int y1, int x2, int y2) {
		platformImageUtilsDraw(imageData, platformImageUtilsRead(imageData, x1, y1), x2, y2);
	}

	@Override
	public void platformImageUtilsDraw(ImageUtilsStruct imageData, int argbColor, int x, int y) {
		int alpha = PixelUtil.getAlpha(argbColor);
		// Fully transparent source pixels leave the destination as it is.
		if (PixelUtil.isZero((byte) alpha)) {
			return;
		}
		// Blending reads the current destination pixel, and is skipped only when the pixel's alpha
		// and the low byte of drawParam are both all ones.
		if (!(PixelUtil.isAllOnes((byte) alpha) && PixelUtil.isAllOnes((byte) drawParam))) {
			int destColor = ImageRegistry.getPixelAt(imageAddress, x, y);
			argbColor = ColorBlender.blend(drawParam, argbColor, destColor);
		}
		platformDrawARGBPixel(imageAddress, x, y, argbColor);
	}

	@Override
	public void platformImageUtilsSet(ImageUtilsStruct imageData, int argbColor, int x, int y) {
		// Writes through the decoder rather than to imageAddress.
		ImageRegistry.drawDecoded(imageToDecode, x, y, argbColor);
	}

	@Override
	public int platformImageUtilsRead(ImageUtilsStruct imageData, int x, int y) {
		return pixelReader.readPixel(x, y);
	}

	@Override
	public void platformError(int error) {
		// nothing to do
	}

	@Override
	public int platformBackendDecodeImage(final ImageHandle h, final int flags, final int newFormat, final Bitmap dst) {
		int format;
		// -1 selects the default format 2.
		if (newFormat == -1) {
			format = 2;
		} else {
			format = newFormat;
		}

		DecodedImage image = ImageDecoderSupport.readImage(h, flags);
		// Returns -1 when the handle cannot be read as an image.
		if (image == null) {
			return -1;
		}
		final int width = image.getWidth();
		final int height = image.getHeight();
		// Allocation goes through displaySystem; a negative code is returned unchanged and nothing
		// is drawn.
		final int error = displaySystem.openOffScreenAlgorithm(width, height, 1, format, dst, false);
		if (error < 0) {
			return error;
		}
		ImageDecoderSupport.drawImage(image, Bitmap.getId(dst));
		return 0;
	}

	public void setDisplaySystem(GraphicsEngine displaySystem) {
		this.displaySystem = displaySystem;
	}

	@Override
	public int platformGetMemWH(Bitmap b) {
		return 0;
	}
}
