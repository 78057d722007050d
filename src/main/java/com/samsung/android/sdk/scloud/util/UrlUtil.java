package com.samsung.android.sdk.scloud.util;

import com.samsung.android.sdk.scloud.BuildConfig;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;

public class UrlUtil {

    /**
     * A system property that points every country at another server, such as a stand-in on this
     * machine.
     */
    public static final String BASE_URL_PROPERTY = "scloud.base_url";

    private static final String CHARSET = "UTF-8";
    private static final String ID_CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * China ("CN" or "CHN", any case) has its own server; every other code, null included, gets the
     * global one. The scloud.base_url property, when set, wins for every country.
     */
    public static String getBaseUrl(String countryCode) {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl != null && !baseUrl.isEmpty()) {
            return baseUrl;
        }
        if ("CN".equalsIgnoreCase(countryCode) || "CHN".equalsIgnoreCase(countryCode)) {
            return BuildConfig.BASE_URL_CHN;
        }
        return BuildConfig.BASE_URL;
    }

    /**
     * A random id of length letters and digits.
     */
    public static String getClientTransactionId(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return builder.toString();
    }

    /**
     * Appends "?k=v&k=v" with encoded values; a null value is sent empty.
     */
    public static String addUrlParameters(String url, Map<String, String> params) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(separator).append(encode(param.getKey())).append('=');
            if (param.getValue() != null) {
                builder.append(encode(param.getValue()));
            }
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * Appends "key=value" with the value encoded, and a '&' after it when hasNext is true.
     */
    public static StringBuilder addUrlParameter(StringBuilder builder, String key, String value, boolean hasNext)
            throws SamsungCloudException {
        builder.append(key).append('=');
        if (value != null) {
            builder.append(encode(value));
        }
        if (hasNext) {
            builder.append('&');
        }
        return builder;
    }

    /**
     * Encodes a query value.
     */
    public static String encode(String value) throws SamsungCloudException {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.ENCODING_ERROR);
        }
    }

    /**
     * Encodes each segment of a path and keeps the separators between them; a space becomes %20.
     */
    public static String encode(String path, String separator) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int index;
        while ((index = path.indexOf(separator, start)) >= 0) {
            builder.append(encode(path.substring(start, index)).replace("+", "%20")).append(separator);
            start = index + separator.length();
        }
        builder.append(encode(path.substring(start)).replace("+", "%20"));
        return builder.toString();
    }
}
