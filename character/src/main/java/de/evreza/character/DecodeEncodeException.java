/*
 * Checked IOException subtype for decode or encode failures; each constructor passes its message
 * and cause unchanged to IOException.
 */
package de.evreza.character;

import java.io.IOException;

public class DecodeEncodeException extends IOException {

	public DecodeEncodeException() {
	}

	public DecodeEncodeException(String message) {
		super(message);
	}

	public DecodeEncodeException(Throwable cause) {
		super(cause);
	}

	public DecodeEncodeException(String message, Throwable cause) {
		super(message, cause);
	}

}
