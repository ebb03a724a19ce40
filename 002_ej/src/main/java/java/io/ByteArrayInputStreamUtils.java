package java.io;

/**
 * Defines utility methods for {@link ByteArrayInputStream}.
 *
 */
public class ByteArrayInputStreamUtils {

	/**
	 * Prevents instantiation.
	 */
	private ByteArrayInputStreamUtils() {
	}
	
	/**
	 * Returns the byte array wrapped by the given byte array input stream.
	 * @param bais The concerned input stream.
	 * @return The byte array wrapped by the byte array input stream.
	 */
	public static byte[] getByteArray(ByteArrayInputStream bais) {
		return bais.buf;
	}
	
	/**
	 * Returns the offset from which reading in the byte array returned by {@link #getByteArray(ByteArrayInputStream)}.
	 * @param bais The concerned input stream.
	 * @return The offset to read next data.
	 */
	public static int getOffset(ByteArrayInputStream bais) {
		return bais.pos;
	}
}
