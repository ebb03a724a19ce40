package com.fenreren.soar.backend.skinny;

/**
 * Where a skinny call lies: the block and the instruction of the caller.
 */
public class SkinnyPosition {

	public int block, point;

	public SkinnyPosition(int block, int point) {
		this.block = block;
		this.point = point;
	}
}
