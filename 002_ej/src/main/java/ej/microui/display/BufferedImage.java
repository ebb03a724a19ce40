package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.MicroUI;

/**
 * An image an application draws in, through its {@link MutableImageGraphicsContext}.
 */
public class BufferedImage extends Image {

	/**
	 * Creates an image of the given size; the host makes its off-screen buffer.
	 *
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 * @throws OutOfMemoryError
	 *             if the host has no room for it.
	 */
	public BufferedImage(int width, int height) {
		super(open(width, height), 2, 3);
	}

	private static byte[] open(int width, int height) {
		MicroUI.checkRunning();
		checkSecurityManager();
		logCreateImageStart(2);
		byte[] sd = SImageMetadata.allocate(true);
		NSystemDisplay.checkError(NSystemDisplay.openOffScreen(width, height, sd), "BufferedImage");
		return sd;
	}

	/**
	 * Gets a graphics context that draws in this image.
	 *
	 * @return the graphics context.
	 */
	public MutableImageGraphicsContext getGraphicsContext() {
		return new MutableImageGraphicsContext(this);
	}

	/**
	 * Frees the image's buffer; the image must not be used afterwards.
	 */
	public void close() {
		NSystemDisplay.closeOffScreen(getSNIContext());
	}
}
