/*
 * A log4j appender that collects the text of the named loggers' events in a list that tests query
 * with contar.
 */
package org.utils.core.teste;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Keeps the messages that the named loggers write, from DEBUG up, in place of the console.
 */
public class LogCapturado extends AppenderSkeleton {

	/**
	 * A copy-on-write list lets other threads add while contar reads it.
	 */
	public final List<String> mensagens = new CopyOnWriteArrayList<String>();

	public LogCapturado(String... loggers) {
		for (String logger : loggers) {
			Logger.getLogger(logger).setLevel(Level.DEBUG);
			// Turning additivity off keeps the events from reaching parent appenders such as the
			// console.
			Logger.getLogger(logger).setAdditivity(false);
			Logger.getLogger(logger).addAppender(this);
		}
	}

	@Override
	protected void append(LoggingEvent event) {
		// Only the message object is kept, without any layout, which is why requiresLayout answers
		// false.
		mensagens.add(String.valueOf(event.getMessage()));
	}

	/**
	 * Counts messages, not occurrences: a message that holds the piece twice still adds 1.
	 */
	public int contar(String trecho) {
		int vezes = 0;
		for (String mensagem : mensagens) {
			vezes += mensagem.contains(trecho) ? 1 : 0;
		}
		return vezes;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
