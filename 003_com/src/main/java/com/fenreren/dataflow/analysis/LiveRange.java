package com.fenreren.dataflow.analysis;

/**
 * The range of code over which a value lives.
 */
public class LiveRange {
}
