/*
 * Supplies an OAuth2 access token for the Office 365 Outlook scope, using the client-credentials
 * grant of the Microsoft identity platform. refreshToken checks the credentials and reads the exp
 * claim of the current token through getAuthTokenExpiration. It keeps that token if isTokenValid
 * still accepts it, and otherwise posts to the tenant's token endpoint through getAuthToken. The
 * class keeps no state, so every call parses or requests again.
 */
package org.utils.core.email.mfa;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;

public final class OutlookMfaUtil {

    /**
     * A token counts as expired this many seconds before its exp time.
     */
    private static final int LIMITE_DE_SEGURANCA_EM_SEGUNDOS = 300;
    /**
     * exp is in epoch seconds, while Date takes milliseconds.
     */
    private static final int PROPRORCAO_MILISEGUNDOS_PARA_SEGUNDOS = 1000;
    private static final String HTTPS_LOGIN_MICROSOFTONLINE_COM = "https://login.microsoftonline.com/";
    private static final String HTTPS_OUTLOOK_OFFICE_365_COM_DEFAULT = "https://outlook.office365.com/.default";

    private OutlookMfaUtil() {

    }

    /**
     * A null expiration or a blank token is invalid.
     */
    public static boolean isTokenValid(String clientToken, Long clientTokenExpiration) {
        return !isTokenExpiredOrBlank(clientToken, clientTokenExpiration);
    }

    /**
     * Reads the "exp" claim from the second, base64url-encoded segment of a JWT. A null or blank
     * token gives 0, which later counts as expired. Any failure while parsing, including a missing
     * claim, becomes an AuthTokenException.
     */
    public static Long getAuthTokenExpiration(String clientToken) throws AuthTokenException {

        if (StringUtils.isBlank(clientToken)) {
            return 0L;
        }

        try {
            String[] splitString = clientToken.split("\\.");

            // A token without any dot makes index 1 out of range, and the catch below turns that
            // into an AuthTokenException.
            String base64EncodedBody = splitString[1];

            // JWT segments use the URL-safe alphabet without padding, and this decoder accepts
            // that.
            Base64 base64Url = new Base64(true);

            // The decoded bytes are turned into text with the platform default charset.
            String body = new String(base64Url.decode(base64EncodedBody));

            ObjectMapper mapper = new ObjectMapper();

            JsonNode bodyNode = mapper.readTree(body);

            JsonNode expirationNode = bodyNode.get("exp");

            // A missing exp makes get return null, so asLong throws and the catch wraps it; a
            // non-numeric text value gives 0.
            return expirationNode.asLong();
        } catch (Exception ex) {
            throw new AuthTokenException(String.format("Erro ao extrair data de expiração do token %s", clientToken), ex);
        }
    }

    public static String refreshToken(String clientId, String clientTenantId,
            String clientSecret, String clientToken)
            throws AuthTokenException {

        // The credentials are checked before the token is looked at, so blank credentials fail
        // even while the token is still valid.
        if (StringUtils.isAnyBlank(clientId, clientTenantId, clientSecret)) {
            throw new AuthTokenException(
                    "Os dados 'clientId', 'clientTenantId' e 'clientSecret' para acessar um novo token nao podem ser vazios");
        }

        // A blank token gives exp 0 and so leads to a new request; a malformed token throws here
        // instead.
        if (isTokenValid(clientToken, getAuthTokenExpiration(clientToken))) {
            return clientToken;
        }

        return getAuthToken(clientId, clientTenantId, clientSecret);
    }


    private static String getAuthToken(String clientId, String clientTenantId, String clientSecret) throws AuthTokenException {

        try (CloseableHttpClient client = HttpClients.createDefault()) {

            // The property replaces the login base URL, which must end with a slash because the
            // tenant id is appended right after it.
            HttpPost loginPost = new HttpPost(System.getProperty("org.utils.core.email.mfa.loginUrl", HTTPS_LOGIN_MICROSOFTONLINE_COM) + clientTenantId + "/oauth2/v2.0/token");

            // The client id and secret are URL-encoded, while the scope constant is sent as it is.
            String encodedBody = "client_id=" + URLEncoder.encode(clientId, "UTF-8") + "&scope=" + HTTPS_OUTLOOK_OFFICE_365_COM_DEFAULT
                    + "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8")
                    + "&grant_type=client_credentials";

            loginPost.setEntity(new StringEntity(encodedBody, ContentType.APPLICATION_FORM_URLENCODED));

            Header header = new BasicHeader("cache-control", "no-cache");

            loginPost.addHeader(header);

            // The body is read whatever the status code is.
            CloseableHttpResponse loginResponse = client.execute(loginPost);

            InputStream inputStream = loginResponse.getEntity().getContent();

            byte[] response = IOUtils.toByteArray(inputStream);

            ObjectMapper objectMapper = new ObjectMapper();

            JavaType type = objectMapper.getTypeFactory().constructParametricType(Map.class, String.class, String.class);

            Map<String, String> parsed = objectMapper.readValue(response, type);

            // Gives null when the response has no access_token entry.
            return parsed.get("access_token");

        } catch (IOException ex) {
            throw new AuthTokenException("Erro ao requisitar token", ex);
        }
    }

    private static Boolean isTokenExpiredOrBlank(String clientToken, Long clientTokenExpiration) {
        // With exp 1000, the cutoff is (1000 - 300) * 1000 = 700000 ms, which is epoch second 700;
        // after that moment before(now) is true and a new token is fetched.
        return Objects.isNull(clientTokenExpiration) || StringUtils.isBlank(clientToken)
                || new Date((clientTokenExpiration - LIMITE_DE_SEGURANCA_EM_SEGUNDOS) * PROPRORCAO_MILISEGUNDOS_PARA_SEGUNDOS)
                        .before(new Date());
    }

}
