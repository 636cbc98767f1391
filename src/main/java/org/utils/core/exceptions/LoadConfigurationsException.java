/*
 * Unchecked exception raised when configuration files cannot be loaded; as a RuntimeException,
 * callers need not declare it.
 */
package org.utils.core.exceptions;

public class LoadConfigurationsException extends RuntimeException {

	private static final long serialVersionUID = 7629238096375462861L;

	public LoadConfigurationsException() {
		// Fixed Portuguese default message pointing to a possible permission problem.
		super("Não foi possível carregar os arquivos de configuração de uma pasta a outra do sistema. Talvêz seja um problema de permissão.");
	}

	/**
	 * Construtor com uma mensagem de erro
	 * 
	 * @param msg_error
	 */
	public LoadConfigurationsException(String msg_error) {
		super(msg_error);
	}

	public LoadConfigurationsException(String msg_error, Throwable e) {
		super(msg_error, e);
	}
}
