package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.bon.Constants;
import ej.microui.Log;
import ej.microui.MicroUI;
import ej.microui.MicroUIException;

/**
 * A description of rectangular color pixels.
 * <p>
 * Those descriptions are obtained through the {@link Image#getImage(String)}.
 *
 */
public class Image {

	/** The width of the image. */
	private final int width;

	/** The height of the image. */
	private final int height;
	/** Internal (image or whole display drawing) structure. */
	SImageMetadata desc;

	Image () {
		this (null, 0, 0);
	}

	/**
	 * Create a new native resource linked to this Java object.
	 * @param image
	 *            image context
	 * @param logOpen
	 *            the logged open event, if logging
	 * @param logType
	 *            the logged trace event, if logging
	 */
	Image (byte[] image, int logOpen, int logType) {
		this.desc = new SImageMetadata(image);
		this.width = desc.getWidth();
		this.height = desc.getHeight();
		logCreateImageEnd (logOpen, logType);
	}

	/**
	 * Check requirements to get an image.
	 * @param name
	 *            resource name
	 * @return the name of the image
	 */
	static String checkImagePrerequisites (String name) {
		MicroUI.checkRunning();
		checkSecurityManager();
		return MicroUIException.checkResourcePath(name);
	}

	/**
	 * Tests if has image given by resource name by loading its bytes. The bytes of the image
	 * resource could be local or external.
	 *
	 * @param name
	 *            resource name
	 * @return true if the image is available, false otherwise
	 */
	public static boolean canGetImage(String name) {
		name = NSystemDisplay.getRawImagePath(checkImagePrerequisites(name));

		// If the local resource can be loaded, the external one is not tested.
		return canGetImage(name, false) || canGetImage(name, true);
	}

	/**
	 * Gets the image given by resource name by loading its bytes. The bytes of the image resource
	 * could be local or external.
	 * 
	 * @param path
	 *            resource name
	 * @return image from current component path
	 * @throws NullPointerException
	 *             if <code>path</code> is <code>null</code>.
	 * @throws MicroUIException
	 *             if the resource is not found or cannot be loaded.
	 * @throws SecurityException
	 *             If the method is called in a secured context and the security manager denies the
	 *             manipulation of any type of {@link Image}. More precisely, creating a
	 *             {@link Image} needs the permission {@link ImagePermission}.
	 */
	public static Image getImage (String path) {
		logCreateImageStart(1);

		path = NSystemDisplay.getRawImagePath(checkImagePrerequisites(path));

		// read internal image
		byte[] image = SImageMetadata.allocate(false);
		Image result = getImage(path, image, false);
		if (result != null) {
			return result;
		}

		// read external image
		result = getImage(path, image, true);
		if (result != null) {
			return result;
		}

		// image not found
		throw new MicroUIException(-4, path);
	}

	/**
	 * Gets the full path of the resource from its file name.
	 * 
	 * @param filename
	 *            the file name
	 * @param external
	 *            <code>true</code> if the file is external, false otherwise
	 * @return the full path
	 */
	private static String getImagePath (String filename, boolean external) {
		return external ? NSystemDisplay.getExternalImagePath(filename) : filename;
	}

	/**
	 * Tests whether the image can be loaded.
	 * @param filename
	 *            the filename
	 * @param external
	 *            if true the image is external, otherwise it is considered as a Java resource
	 *            image
	 * @return the test result
	 */
	private static boolean canGetImage (String filename, boolean external) {
		filename = getImagePath(filename, external);
		return 0 == NSystemDisplay.loadImageFromPath(filename.getBytes(), filename.length(), false, external, true, -1, null);
	}

	/**
	 * Loads the image and creates the image structure.
	 * @param filename
	 *            The image filename
	 * @param image
	 *            The image structure to reuse.
	 * @param external
	 *            if true the image is external, otherwise it is considered as a Java resource
	 *            image
	 * @return the new opened image, or <code>null</code> if it is not found.
	 */
	private static Image getImage (String filename, byte[] image, boolean external) {
		filename = getImagePath(filename, external);

		// load the image
		int errorCode = NSystemDisplay.loadImageFromPath(filename.getBytes(), filename.length(), false, external, true, -1, image);

		// manage errors
		switch (errorCode) {
		case -4:
			// The image was not found.
			return null;
		case 0:
			return new Image(image, 1, 3);
		default:
			// Check the error.
			NSystemDisplay.checkError(errorCode, filename);
			return null;
		}
	}

	/**
	 * Returns the width of the image.
	 *
	 * @return the width.
	 */
	public int getWidth () {
		return this.width;
	}

	/**
	 * Returns the height of the image.
	 *
	 * @return the height.
	 */
	public int getHeight () {
		return this.height;
	}

	/**
	 * Tells if this image has transparent color defined.
	 *
	 * @return <code>true</code> if this image has transparent color.
	 */
	public boolean isTransparent () {
		return NSystemDisplay.isTransparent(getSNIContext());
	}


	// ---
	// Pixel related methods
	// ---

	/**
	 * Gets the color of a pixel at a specified location.
	 * 
	 * @param x
	 *            The x-coordinate of the pixel to be read.
	 * @param y
	 *            The y-coordinate of the pixel to be read.
	 * @return The pixel color.
	 * @throws IllegalArgumentException
	 *             Coordinates are outside of the image bounds.
	 */
	public int readPixel (int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			throw new IllegalArgumentException();
		}
		return NSystemDisplay.readPixel(getSNIContext(), x, y);
	}

	/**
	 * Gets the colors of a group of pixels a rectangle.
	 *
	 * @param dest
	 *            The target buffer to copy colors in.
	 * @param offset
	 *            The start buffer dest offset.
	 * @param scanlength
	 *            Specifies the length of a row of pixels in the data array.
	 * @param x
	 *            The x-coordinate of the upper-left corner of the rectangular area.
	 * @param y
	 *            The y-coordinate of the upper-left corner of the rectangular area.
	 * @param width
	 *            The width of the rectangle.
	 * @param height
	 *            The height of the rectangle.
	 * @throws IllegalArgumentException
	 *             Coordinates are outside of the image bounds.
	 * @throws ArrayIndexOutOfBoundsException
	 *             The target array is too small.
	 */
	public void readPixels (int[] dest, int offset, int scanlength, int x, int y, int width, int height) {
		GraphicsContext.getARGB(getImageMetadata(), dest, offset, scanlength, x, y, width, height);
	}

	/**
	 * Gets the image metadata.
	 * @return the metadata of this image.
	 */
	SImageMetadata getImageMetadata () {
		return this.desc;
	}

	/**
	 * Return the pointer to the context used by SNI functions.
	 *
	 * @return the native data
	 */
	public byte[] getSNIContext () {
		return getImageMetadata().getGraphicalEngineData();
	}

	// ---
	// Trace management
	// ---

	/**
	 * Write an instrumented event.
	 *
	 * @param logEvent
	 *            the event identifier
	 */
	static void logCreateImageStart (int logEvent) {
		if (Constants.getBoolean("core.trace.enabled")) {
			Log.Instance.recordEvent(5, logEvent);
		}
	}

	/**
	 * Write the result of an instrumented event.
	 *
	 * @param logOpen
	 *            the open event identifier
	 * @param logType
	 *            the type event identifier
	 */
	final void logCreateImageEnd (int logOpen, int logType) {
		if (Constants.getBoolean("core.trace.enabled")) {
			int ref = getImageMetadata().getImageReference();
			Log.Instance.recordEvent(6, logOpen, logType, ref, getWidth(), getHeight());
			Log.Instance.recordEventEnd(5, ref);
		}
	}

	static void checkSecurityManager() {
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}
	}
}
