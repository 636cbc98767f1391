package org.utils.core.exceptions;

/**
 * Unchecked wrapper for the failures of the persistence layer.
 */
public class PersistenciaException extends RuntimeException {

	private static final long serialVersionUID = -2526421536151146529L;

	public PersistenciaException(String msg_error, Throwable e) {
		super(msg_error, e);
	}
}
