/*
 * Stand-in for the token endpoint of the Microsoft sign-in service, which is not rebuilt and can't
 * be reached here. It listens on this machine only. POST /{tenant}/oauth2/v2.0/token with the form
 * fields client_id, scope, client_secret and grant_type=client_credentials answers a new token
 * shaped as a JWT (its "exp" now plus the lifetime, in seconds, signed with the client secret);
 * any other request answers an error without access_token. Point OutlookMfaUtil at it with the
 * system property org.utils.core.email.mfa.loginUrl = getEndereco().
 */
package signin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TokenEndpoint {

	private static final String CAMINHO = "/oauth2/v2.0/token";

	private final ObjectMapper mapper = new ObjectMapper();
	private final AtomicInteger requisicoes = new AtomicInteger();
	private final int segundosDeVida;
	private final HttpServer servidor;

	/**
	 * Starts on a free port of the loopback address.
	 */
	public TokenEndpoint(int segundosDeVida) throws IOException {
		this.segundosDeVida = segundosDeVida;
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servidor.createContext("/", this::responder);
		servidor.start();
	}

	/**
	 * The base address, ending in "/", that the tenant and the token path follow.
	 */
	public String getEndereco() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
	}

	public int getRequisicoes() {
		return requisicoes.get();
	}

	public void parar() {
		servidor.stop(0);
	}

	private void responder(HttpExchange troca) throws IOException {
		requisicoes.incrementAndGet();
		Map<String, String> campos = new HashMap<String, String>();
		for (String par : IOUtils.toString(troca.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
			String[] chaveValor = par.split("=", 2);
			if (chaveValor.length == 2) {
				campos.put(URLDecoder.decode(chaveValor[0], "UTF-8"), URLDecoder.decode(chaveValor[1], "UTF-8"));
			}
		}
		String caminho = troca.getRequestURI().getPath();
		Map<String, Object> resposta = new LinkedHashMap<String, Object>();
		int status = 200;
		if (!"POST".equals(troca.getRequestMethod()) || !caminho.endsWith(CAMINHO) || caminho.length() <= CAMINHO.length() + 1
				|| !"client_credentials".equals(campos.get("grant_type")) || campos.get("client_id") == null
				|| campos.get("client_secret") == null || campos.get("scope") == null) {
			status = 400;
			resposta.put("error", "invalid_request");
			resposta.put("error_description", "client_id, scope, client_secret and grant_type=client_credentials are required");
		} else {
			long agora = System.currentTimeMillis() / 1000;
			Map<String, Object> corpo = new LinkedHashMap<String, Object>();
			corpo.put("aud", campos.get("scope"));
			corpo.put("tid", caminho.substring(1, caminho.length() - CAMINHO.length()));
			corpo.put("appid", campos.get("client_id"));
			corpo.put("iat", agora);
			corpo.put("exp", agora + segundosDeVida);
			resposta.put("token_type", "Bearer");
			resposta.put("expires_in", segundosDeVida);
			resposta.put("access_token", jwt(corpo, campos.get("client_secret")));
		}
		byte[] json = mapper.writeValueAsBytes(resposta);
		troca.getResponseHeaders().set("Content-Type", "application/json");
		troca.sendResponseHeaders(status, json.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(json);
		}
	}

	private String jwt(Map<String, Object> corpo, String segredo) throws IOException {
		Base64.Encoder base64Url = Base64.getUrlEncoder().withoutPadding();
		String assinado = base64Url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ base64Url.encodeToString(mapper.writeValueAsBytes(corpo));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(segredo.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return assinado + "." + base64Url.encodeToString(mac.doFinal(assinado.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
