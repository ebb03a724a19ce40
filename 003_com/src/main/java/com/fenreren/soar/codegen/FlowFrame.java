package com.fenreren.soar.codegen;

import com.fenreren.soar.bytecode.ExceptionHandler;

/**
 * The generated code of a method: its blocks up to top, the offsets of its first and past-the-end bytes,
 * its handlers once computed.
 */
public class FlowFrame {

	public FlowNode[] nodeStack;
	public int top = -1;
	public int codeStart, codeEnd;
	public ExceptionHandler[] computedHandlers;
}
