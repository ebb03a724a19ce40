package com.fenreren.soar.bytecode;

/**
 * An exception handler of a method: where its range starts (bytecode pc), where it lands (code offset, -1
 * when its code is dead), the catch type and the handler's targets.
 */
public class ExceptionHandler {

	public int startPc;
	public int handlerPc;
	public int catchType;
	public int[] targets;

	public ExceptionHandler(int startPc, int handlerPc, int catchType, int[] targets) {
		this.startPc = startPc;
		this.handlerPc = handlerPc;
		this.catchType = catchType;
		this.targets = targets;
	}
}
