package io.fabric.sdk.android.services.network;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TreeMap;

/**
 * Stand-in for Fabric's URL helpers (not served by any registry), as the Twitter OAuth signing uses them:
 * form encoding, RFC 3986 percent encoding and the query parameters of a URI.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** Sorted query parameters of the URI, decoded when asked. */
    public static TreeMap<String, String> getQueryParams(URI uri, boolean decode) {
        TreeMap<String, String> params = new TreeMap<>();
        String query = uri.getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode ? urlDecode(name) : name, decode ? urlDecode(value) : value);
        }
        return params;
    }

    /** application/x-www-form-urlencoded form in UTF-8; null gives "". */
    public static String urlEncode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent encoding: the form encoding with space as %20, '*' as %2A and '~' left as is. */
    public static String percentEncode(String value) {
        return urlEncode(value).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
