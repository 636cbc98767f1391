/*
 * Stand-in for the queueing failure of an outside library that no registry serves.
 */
package br.com.oobj.util.fila;

public class EnfileiramentoException extends Exception {

	private static final long serialVersionUID = 6502836941783461850L;

	public EnfileiramentoException(Exception causa) {
		super(causa);
	}
}
