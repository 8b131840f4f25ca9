/*
 * Unchecked exception for SVG parsing errors, carrying a message, a cause, or both.
 */
package com.evbeza.Crop.svgandroid1;

public class SVGParseException extends RuntimeException {
	public SVGParseException(String string) {
		super(string);
	}

	public SVGParseException(String string, Throwable throwable) {
		super(string, throwable);
	}

	public SVGParseException(Throwable throwable) {
		super(throwable);
	}
}
