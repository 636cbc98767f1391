/*
 * Tests DatetimeOffsetType. A Cliente's cadastro date survives insert and reload to the
 * millisecond, and fromStringValue reads several text forms or throws HibernateException.
 */
package org.utils.core.dao.jpa.customtypes;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.hibernate.HibernateException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.TesteJpa;

public class DatetimeOffsetTypeTest extends TesteJpa {

	private final DatetimeOffsetType tipo = new DatetimeOffsetType();

	@Test
	public void dataGravadaELidaNoMesmoInstante() {
		Cliente cliente = new Cliente("Ana", 30L, null);
		cliente.setCadastro(new Date(1796000000123L));
		daoService.incluir(cliente);
		JpaDaoImplJse.closeCurrentEntityManager();

		Cliente lido = daoService.consultar(Cliente.class, cliente.getId());
		assertEquals(1796000000123L, lido.getCadastro().getTime());
	}

	@Test
	public void leOsFormatosDeTexto() {
		assertEquals(new DateTime(2026, 12, 17, 10, 0, 0, 0).toDate(), tipo.fromStringValue("2026-12-17 10:00:00"));
		// Fraction digits past three are cut, so .1234567 gives 123 ms.
		assertEquals(new DateTime(2026, 12, 17, 10, 0, 0, 123).toDate(), tipo.fromStringValue("2026-12-17 10:00:00.1234567"));
		Date utc13 = new DateTime(2026, 12, 17, 13, 0, 0, 0, DateTimeZone.UTC).toDate();
		// An offset, with or without a space and with a one-digit hour, is converted to UTC: 10:00
		// at -03:00 is 13:00 UTC.
		assertEquals(utc13, tipo.fromStringValue("2026-12-17 10:00:00 -03:00"));
		assertEquals(utc13, tipo.fromStringValue("2026-12-17 10:00:00-3:00"));
		// A zone id also works. Berlin is UTC+1 in December, so 10:00:00.5 there is 09:00:00.5
		// UTC.
		assertEquals(new DateTime(2026, 12, 17, 9, 0, 0, 500, DateTimeZone.UTC).toDate(), tipo.fromStringValue("2026-12-17 10:00:00.5 Europe/Berlin"));
	}

	@Test(expected = HibernateException.class)
	public void formatoInvalidoRecusado() {
		tipo.fromStringValue("17/12/2026 10:00");
	}
}
