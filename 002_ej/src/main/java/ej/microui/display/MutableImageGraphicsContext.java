package ej.microui.display;

/**
 * GraphicsContext implementation for mutable images.
 */
public class MutableImageGraphicsContext extends GraphicsContext {
	
	/**
	 * Related image.
	 */
	public final Image image;
	
	/**
	 * Creates a graphics context from a mutable image.
	 * 
	 * @param image
	 *            the related Image.
	 */
	public MutableImageGraphicsContext(BufferedImage image) {
		super(image.getSNIContext(), false);
		this.image = image;
		resetContext();
	}
	
	@Override
	SImageMetadata getMetadata() {
		return image.getImageMetadata();
	}
	
	@Override
	public byte[] getSNIContext() {
		return image.getSNIContext();
	}
	
}
