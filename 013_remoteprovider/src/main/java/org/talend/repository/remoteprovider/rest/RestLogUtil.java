/*
 * Writes log4j info-level records describing outgoing REST calls, but only while CommonsPlugin
 * reports debug mode. Both printRequestData overloads log the URL, each header, the payload and
 * the HTTP method, and add the status code when a response is supplied. Any header or body entry
 * whose key is in the sensitive-key set is logged as a SHA-256 hex digest instead of its raw
 * value. A RestException raised while reading the code goes to ExceptionHandler, so logging never
 * makes the caller's request fail.
 */
package org.talend.repository.remoteprovider.rest;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.remoteprovider.rest.request.RequestParameters;
import org.talend.utils.string.DigestUtil;

public class RestLogUtil {

    private static final Logger LOGGER = Logger.getLogger(RestLogUtil.class);

    /**
     * Keys whose values are only ever logged as a digest; lookup is exact and case-sensitive, so a
     * key like "authorization" is logged in plain text.
     */
    private static final Set<String> securityFieldSet = new HashSet<>();

    static {
        securityFieldSet.add(RequestParameters.Authorization.toString());
        securityFieldSet.add("refresh_token");
        securityFieldSet.add("code");
        securityFieldSet.add("token");
    }

    public static void printRequestData(String url, Map<String, Object> requestHeaders, String requestString,
            RestUtil.RequestType method, ITalendRestResponse response) {
        // Skips all string building when debug mode is off; once past this check, requestHeaders
        // must be non-null.
        if (!isLogEnabled()) {
            return;
        }
        LOGGER.info("=============================== Request information 1 begin ===============================");
        LOGGER.info("URL:" + url);
        LOGGER.info("Request headers");
        for (String key : requestHeaders.keySet()) {
            if (!securityFieldSet.contains(key)) {
                LOGGER.info("Key:" + key + "\t Value:" + requestHeaders.get(key));
            } else {
                // A missing or null value becomes null here, which logHeaderSecurityInfo turns
                // into an empty string before hashing.
                logHeaderSecurityInfo(key, Objects.toString(requestHeaders.get(key), null));
            }
        }
        LOGGER.info("RequestString:" + requestString);
        LOGGER.info("RequestType:" + method.toString());
        if (response != null) {
            try {
                LOGGER.info("Response code:" + response.getServerCode());
            } catch (RestException e) {
                ExceptionHandler.process(e);
            }
        }
        LOGGER.info("=============================== Request information 1 end ===============================");

    }

    /**
     * For the Authorization key, a leading "Bearer " is stripped first, so "Bearer abc" is logged
     * as the digest of "abc" alone. Bytes come from the platform default charset.
     */
    private static void logHeaderSecurityInfo(String key, String value) {
        if (value == null) {
            value = "";
        }
        if (RequestParameters.Authorization.toString().equals(key)) {
            if (value != null && value.startsWith("Bearer ")) {
                value = value.substring("Bearer ".length());
            }
        }
        LOGGER.info("Key:" + key + "\t SHA256\t" + DigestUtil.sha256Hex(value.getBytes()));
    }

    /**
     * Same as the other overload, but the body is a map whose entries get the same per-key masking
     * as the headers; both maps must be non-null.
     */
    public static void printRequestData(String url, Map<String, Object> requestHeaders, Map<String, Object> requestBody,
            RestUtil.RequestType method, ITalendRestResponse response) {
        if (!isLogEnabled()) {
            return;
        }
        LOGGER.info("=============================== Request information 2 begin ===============================");
        LOGGER.info("URL:" + url);
        LOGGER.info("Request headers");
        for (String key : requestHeaders.keySet()) {
            if (!securityFieldSet.contains(key)) {
                LOGGER.info("Key:" + key + "\t Value:" + requestHeaders.get(key));
            } else {
                logHeaderSecurityInfo(key, Objects.toString(requestHeaders.get(key), null));
            }
        }
        LOGGER.info("RequestBody:");
        for (String key : requestBody.keySet()) {
            if (!securityFieldSet.contains(key)) {
                LOGGER.info("Key:" + key + "\t Value:" + requestBody.get(key));
            } else {
                // Body keys such as refresh_token, code or token go through the same hashing path
                // as headers.
                logHeaderSecurityInfo(key, Objects.toString(requestBody.get(key), null));
            }
        }
        LOGGER.info("RequestType:" + method.toString());
        if (response != null) {
            try {
                LOGGER.info("Response code:" + response.getServerCode());
            } catch (RestException e) {
                ExceptionHandler.process(e);
            }
        }
        LOGGER.info("=============================== Request information 2 end ===============================");
    }

    /**
     * Single switch for both print methods.
     */
    public static boolean isLogEnabled() {
        return CommonsPlugin.isDebugMode();
    }

}
