/*
 * Checks two JPA support pieces without a database test base. JpaStatisticsAdapter.show must write
 * each statistics section to its own log4j logger, and LogCapturado captures those loggers.
 * EntityManagerFactoryListener must open every persistence unit named in the servlet context and
 * close them all again when the context is destroyed.
 */
package org.utils.core.dao.jpa.jse.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.persistence.EntityManagerFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.utils.core.dao.jpa.jse.JpaDaoForTests;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.domain.Anexo;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.LogCapturado;

public class SupportTest {

	@Test
	public void estatisticasNosCincoLoggers() {
		// Takes over the five statistics loggers, so their messages go to the captured list and
		// not to the console.
		LogCapturado log = new LogCapturado("Statistics", "SecondLevelCacheStatistics", "QueryStatistics", "CollectionStatistics", "EntityStatistics");
		new JpaStatisticsAdapter(JpaDaoImplJse.createEntityManagerFactory(JpaDaoForTests.DEFAULT_NAME_PERSISTENCE_UNIT)).show();

		// Each of the four detail sections must be logged exactly once.
		for (String secao : new String[] { "SecondLevelCacheStatistics (", "QueryStatistics (", "CollectionStatistics (", "EntityStatistics (" }) {
			assertEquals(1, log.contar(secao));
		}
		assertEquals(2, log.contar("##################### Statistics #"));
		// Each entity class name, followed by a line break, must appear in exactly one captured
		// message.
		assertEquals(1, log.contar(Cliente.class.getName() + "\n"));
		assertEquals(1, log.contar(Anexo.class.getName() + "\n"));
	}

	@Test
	public void listenerCriaEFechaAsUnidadesDoContexto() {
		final String unidades = JpaDaoImplJse.DEFAULT_NAME_PERSISTENCE_UNIT + ";" + JpaDaoForTests.DEFAULT_NAME_PERSISTENCE_UNIT;
		// Proxy ServletContext: getInitParameter("persistenceContext") answers the two unit names
		// joined by ';', and every other call answers "/app".
		ServletContext contexto = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				return "getInitParameter".equals(method.getName()) && "persistenceContext".equals(args[0]) ? unidades : "/app";
			}
		});
		EntityManagerFactoryListener listener = new EntityManagerFactoryListener();
		JpaDaoImplJse dao = new JpaDaoImplJse();

		listener.contextInitialized(new ServletContextEvent(contexto));
		// The factories looked up through the DAO must be the ones the listener opened, since the
		// test expects them open here and closed after contextDestroyed.
		EntityManagerFactory padrao = dao.getEntityManagerFactory(JpaDaoImplJse.DEFAULT_NAME_PERSISTENCE_UNIT);
		EntityManagerFactory testes = dao.getEntityManagerFactory(JpaDaoForTests.DEFAULT_NAME_PERSISTENCE_UNIT);
		assertTrue(padrao.isOpen() && testes.isOpen());

		listener.contextDestroyed(new ServletContextEvent(contexto));
		assertFalse(padrao.isOpen() || testes.isOpen());
	}
}
