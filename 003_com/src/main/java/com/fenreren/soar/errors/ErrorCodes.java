package com.fenreren.soar.errors;

/**
 * Marks the classes that report errors by code.
 */
public interface ErrorCodes {
}
