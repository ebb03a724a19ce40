package com.fenreren.util.xml.dom.error;

import com.fenreren.util.source.SourceInfo;

import ist.generic.error.ErrorSink;

/**
 * A diagnostic about an XML document or its schema, to be passed to an {@link ErrorSink}, and the errors that
 * stop a parser from being set up.
 */
public class ErrorReporter
{
	private final SourceInfo where;
	private final String message;
	private final boolean warning;

	private ErrorReporter(SourceInfo where, String message, boolean warning) {
		this.where = where;
		this.message = message;
		this.warning = warning;
	}

	public static ErrorReporter schemaDiagnostic(SourceInfo where, String message, boolean warning) {
		return new ErrorReporter(where, "schema: " + message, warning);
	}

	public static ErrorReporter parseDiagnostic(SourceInfo where, String message, boolean warning) {
		return new ErrorReporter(where, message, warning);
	}

	/**
	 * The schema could not be read (its faults have gone to the sink): nothing can be validated against it.
	 * @throws IllegalArgumentException Always.
	 */
	public static void schemaLoadError(String schemaId, String message) {
		throw new IllegalArgumentException("cannot load schema " + schemaId + ": " + message);
	}

	/**
	 * The platform's XML parser lacks a feature the parser needs.
	 * @throws IllegalStateException Always.
	 */
	public static void parserSetupError(String message) {
		throw new IllegalStateException("cannot set up the XML parser: " + message);
	}

	public void report(ErrorSink sink) {
		sink.report(where, message, warning);
	}
}
