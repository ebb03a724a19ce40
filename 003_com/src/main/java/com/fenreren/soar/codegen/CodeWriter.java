package com.fenreren.soar.codegen;

import com.fenreren.soar.emit.CodeBuffer;
import com.fenreren.soar.emit.context.Context;
import com.fenreren.soar.errors.CodeError;

/**
 * A writer that puts values at a moving position of a CodeBuffer.
 */
public class CodeWriter {
  /**
   * The offset of the next write.
   */
  public int position;

  /**
   * The CodeBuffer where writing into it will occur.
   */
  public CodeBuffer buffer;

  /**
   * The Context used when reporting errors.
   */
  public Context context;

  /**
   * @param codeBuffer the byte-oriented buffer to write into.
   * @param context    the Context used to build an error report from if the need arises.
   */
  public CodeWriter(CodeBuffer codeBuffer, Context context) {
    buffer = codeBuffer;
    this.context = context;
  }

  /**
   * This moves the pointer to a specific location.
   * @param position the new offset to move to.
   */
  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * @return the current position.
   */
  public int getPosition() {
    return position;
  }

  /**
   * This writes a single byte at the current position.
   * @param value the byte value to write.
   */
  public void writeByte(byte value) {
    buffer.putByte(position++, value);
  }

  /**
   * This writes a single short value out to the underlying buffer.
   * @param value the short to write.
   */
  public void writeShort(short value) {
    buffer.putShort(position, value);
    position += 2;
  }

  /**
   * This writes a single char value out to the underlying buffer.
   * @param value the char to write.
   */
  public void writeChar(char value) {
    buffer.putChar(position, value);
    position += 2;
  }

  /**
   * This writes a single integer value to the underlying buffer.
   * @param value the int to write.
   */
  public void writeInt(int value) {
    buffer.putInt(position, value);
    position += 4;
  }

  /**
   * This writes an integer as two chars, the low half first.
   * @param value the int to write.
   */
  public void writeIntAsChars(int value) {
    buffer.putChar(position, (char)(value & 0xffff));
    buffer.putChar(position + 2, (char)(value >>> 16));
    position += 4;
  }

  /**
   * This writes a single 64-bit value to the underlying buffer.
   * @param value the long to write.
   */
  public void writeLong(long value) {
    buffer.putLong(position, value);
    position += 8;
  }

  public void advance(int count) {
    position += count;
  }

  /**
   * Writes the value as a byte, reporting an error if it does not fit.
   */
  public void writeCheckedByte(int i) {
    byte value;
    if (i != (value = (byte)i)) {
      new CodeError().report(context.owner, 151, context.method);
    }
    writeByte(value);
  }

  /**
   * This returns the bytes of the buffer: the whole array when the buffer is owned, otherwise a copy clipped to the
   * current position.
   * @return a byte[] of all the data written to this writer.
   */
  public byte[] toByteArray() {
    byte[] contents = buffer.bytes;
    if (buffer.owned) {
      return contents;
    } else {
      byte[] clipped = new byte[position];
      System.arraycopy(contents, 0, clipped, 0, position);
      return clipped;
    }
  }
}
