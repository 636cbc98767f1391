package org.utils.core.exceptions;

/**
 * Unchecked; a delete that breaks a database constraint reaches the caller as this.
 */
public class ConstraintViolationException extends RuntimeException {

	private static final long serialVersionUID = 4216738935178093822L;

	public ConstraintViolationException(Throwable e) {
		super(e);
	}
}
