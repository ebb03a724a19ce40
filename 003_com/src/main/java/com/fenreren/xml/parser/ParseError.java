package com.fenreren.xml.parser;

import ist.generic.error.AbortException;

/**
 * An error in the XML text between two offsets; each of its methods names what went wrong and throws it.
 */
public class ParseError extends AbortException {
    private final int start;
    private String message;

    public ParseError(int start, int end) {
        this.start = start;
    }

    public void expected(char c) {
        fail("'" + c + "' expected");
    }

    public void expectedName() {
        fail("name expected");
    }

    public void unknownEntity() {
        fail("unknown entity");
    }

    private void fail(String what) {
        message = what + " at offset " + start;
        throw this;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
