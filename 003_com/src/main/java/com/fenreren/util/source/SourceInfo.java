package com.fenreren.util.source;

/**
 * Where a piece of input comes from: its source name, the line and column of its start (from 1, 0 when unknown)
 * and the offsets of its first and past-the-end characters in the source text.
 */
public class SourceInfo
{
	public final String source;
	public final int line;
	public final int column;
	public final int location;
	public int end;

	public SourceInfo(String source, int line, int column, int location, int end) {
		this.source = source;
		this.line = line;
		this.column = column;
		this.location = location;
		this.end = end;
	}

	@Override
	public String toString() {
		return source + ":" + line + ":" + column;
	}
}
