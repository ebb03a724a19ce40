package patch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayInputStreamUtils;

import org.junit.jupiter.api.Test;

/**
 * java.io.ByteArrayInputStreamUtils, compiled into java.base (--patch-module).
 */
class ByteArrayInputStreamUtilsTest {

	@Test
	void theStreamGivesItsArrayAndTheOffsetOfItsNextRead() {
		byte[] bytes = { 1, 2, 3, 4, 5, 6 };
		ByteArrayInputStream in = new ByteArrayInputStream(bytes, 2, 3);
		// The very array passed in is returned, not a copy.
		assertSame(bytes, ByteArrayInputStreamUtils.getByteArray(in));
		assertEquals(2, ByteArrayInputStreamUtils.getOffset(in));
		assertEquals(2, in.read(new byte[2], 0, 2));
		// The offset is the next read position. It starts at the constructor's offset 2 and moves
		// to 4 after reading 2 bytes.
		assertEquals(4, ByteArrayInputStreamUtils.getOffset(in));
	}
}
