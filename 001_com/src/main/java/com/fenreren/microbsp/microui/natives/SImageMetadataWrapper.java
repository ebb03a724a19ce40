/*
 * Wraps an image given as raw bytes for the MicroUI image interface. map keeps the byte array,
 * records whether the display system refreshed it, and decodes it into a Bitmap that backs each
 * later query; flush later hands the array and that flag back to the display system. Size, id,
 * open and display-bound state are read from the Bitmap, and getFormat turns its depth code into a
 * MicroUI pixel format.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.ContentDecoder;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.DisplayHelper;
import com.fenreren.engine.Bitmap;
import com.fenreren.graphics.image.ImageRegistry;

import ej.fp.Image;
import ej.microui.display.LLUIPainter.MicroUIImage;
import ej.microui.display.LLUIPainter.MicroUIImageFormat;

public class SImageMetadataWrapper implements MicroUIImage {
	/**
	 * Kept from map so flush can pass the same array back.
	 */
	private byte[] content;
	/**
	 * Result of refreshContent at map time, reported again by flush.
	 */
	private boolean contentRefreshed;

	private Bitmap metadata;

	/**
	 * Must run before any other method, since it is the only place metadata is set; subclasses
	 * override createMetadata to choose the kind of Bitmap.
	 */
	public Bitmap map(byte[] bytes) {
		content = bytes;
		contentRefreshed = NSystemDisplay.refreshContent(bytes);
		metadata = createMetadata(ContentDecoder.wrap(bytes));
		return getSImageMetadata();
	}

	Bitmap createMetadata(ImageHandle handle)  {
		return GraphicsEngine.getSImageMetadata(handle);
	}

	/**
	 * Looks the image up in the registry by the Bitmap's id.
	 */
	@Override
	public Image getImage() {
		return ImageRegistry.getImage(getId());
	}

	@Override
	public boolean isLCD() {
		return DisplayHelper.isDisplayBound(metadata);
	}

	@Override
	public boolean isClosed() {
		return DisplayHelper.isClosed(metadata);
	}

	public Bitmap getSImageMetadata() {
		return metadata;
	}

	public void flush() {
		NSystemDisplay.flushContent(content, contentRefreshed);
	}

	public int getId() {
		return Bitmap.getId(metadata);
	}

	@Override
	public int getWidth() {
		return Bitmap.getWidth(metadata);
	}

	@Override
	public int getHeight() {
		return Bitmap.getHeight(metadata);
	}

	@Override
	public MicroUIImageFormat getFormat() {
		MicroUIImageFormat ret;
		// Depth codes are not in numeric order here; for example depth 2 gives ARGB8888 and depth
		// 3 gives RGB888. Any code not listed falls back to INTERNAL, the same format as depth 1.
		switch (Bitmap.getDepth(metadata)) {
			case 0:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_LCD;
				break;
			case 1:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_INTERNAL;
				break;
			case 3:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_RGB888;
				break;
			case 4:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_RGB565;
				break;
			case 5:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB1555;
				break;
			case 6:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB4444;
				break;
			case 2:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB8888;
				break;
			case 9:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_LRGB888;
				break;
			case 10:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_LARGB8888;
				break;
			case 8:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A8;
				break;
			case 7:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A4;
				break;
			case 11:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A2;
				break;
			case 12:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A1;
				break;
			case 13:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_C4;
				break;
			case 14:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_C2;
				break;
			case 15:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_C1;
				break;
			case 16:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_AC44;
				break;
			case 17:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_AC22;
				break;
			case 18:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_AC11;
				break;
			default:
				ret = MicroUIImageFormat.MICROUI_IMAGE_FORMAT_INTERNAL;
		}
		return ret;
	}


}
