/*
 * Tests OutlookMfaUtil.refreshToken against a local TokenEndpoint whose tokens expire in 3600
 * seconds. A missing, expired or soon-expiring token must cost one request and return a fresh
 * token. A token still far from expiring comes back unchanged with no request, and blank
 * credentials or a non-JWT token raise AuthTokenException.
 */
package org.utils.core.email.mfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import signin.TokenEndpoint;

public class OutlookMfaUtilTest {

	/**
	 * A local token server shared by all tests, which counts the requests it receives.
	 */
	private static TokenEndpoint endpoint;

	@BeforeClass
	public static void iniciar() throws Exception {
		endpoint = new TokenEndpoint(3600);
		// Points OutlookMfaUtil's login URL at the local endpoint, and must run before any
		// refresh.
		System.setProperty("org.utils.core.email.mfa.loginUrl", endpoint.getEndereco());
	}

	@AfterClass
	public static void parar() {
		endpoint.parar();
	}

	/**
	 * Builds a three-part token whose middle part is the URL-safe Base64 of {"exp": now +
	 * segundosAteExpirar}; for example, token(-10) expired ten seconds ago.
	 */
	private static String token(long segundosAteExpirar) {
		long exp = System.currentTimeMillis() / 1000 + segundosAteExpirar;
		return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8)) + ".assinatura";
	}

	private static String renovar(String token) throws AuthTokenException {
		return OutlookMfaUtil.refreshToken("cliente", "inquilino", "segredo", token);
	}

	@Test
	public void tokenExpiradoVencendoOuAusenteERenovado() throws AuthTokenException {
		// The cases are a token expired 10 s ago, one expiring in 200 s, null and an empty string;
		// each must cost exactly one request.
		for (String antigo : new String[] { token(-10), token(200), null, "" }) {
			int antes = endpoint.getRequisicoes();
			String novo = renovar(antigo);
			assertEquals(antes + 1, endpoint.getRequisicoes());
			assertNotEquals(antigo, novo);
			Long expiracao = OutlookMfaUtil.getAuthTokenExpiration(novo);
			// The new token's exp must lie within 60 seconds of now + 3600.
			assertTrue(Math.abs(System.currentTimeMillis() / 1000 + 3600 - expiracao) < 60);
			assertTrue(OutlookMfaUtil.isTokenValid(novo, expiracao));
		}
	}

	@Test
	public void segredoComCaracteresReservadosChegaInteiro() throws Exception {
		// The secret holds +, & and =. The test recomputes HMAC-SHA256 over the first two parts
		// with the same secret, and a match shows that the endpoint received the secret intact.
		String[] partes = OutlookMfaUtil.refreshToken("cliente", "inquilino", "s+b&c=d", null).split("\\.");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("s+b&c=d".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] assinatura = mac.doFinal((partes[0] + "." + partes[1]).getBytes(StandardCharsets.UTF_8));
		assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(assinatura), partes[2]);
	}

	@Test
	public void tokenValidoVoltaSemRequisicao() throws AuthTokenException {
		int antes = endpoint.getRequisicoes();
		// A token 400 s from expiring counts as valid; with the 200 s case above, the renewal
		// margin lies between 200 and 400 seconds.
		String valido = token(400);
		assertEquals(valido, renovar(valido));
		assertEquals(antes, endpoint.getRequisicoes());
	}

	@Test
	public void credenciaisEmBrancoOuTokenQueNaoEJwtFalham() {
		// The cases are a blank client, an empty tenant, a null secret and a token that isn't a
		// JWT; each must throw AuthTokenException with a message.
		String[][] casos = { { " ", "inquilino", "segredo", null }, { "cliente", "", "segredo", null }, { "cliente", "inquilino", null, null },
				{ "cliente", "inquilino", "segredo", "nao-e-jwt" } };
		for (String[] caso : casos) {
			try {
				OutlookMfaUtil.refreshToken(caso[0], caso[1], caso[2], caso[3]);
				fail();
			} catch (AuthTokenException e) {
				assertTrue(e.getMessage() != null);
			}
		}
	}
}
