package com.fenreren.soar.ir;

/**
 * An analysis of a method graph, block by block.
 */
public interface CodeAnalyzer {

	void analyze(MethodNode code);

	void analyzeBlock(BasicBlock block);
}
