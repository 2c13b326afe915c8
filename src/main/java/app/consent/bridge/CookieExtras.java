/*
 * Holds any named cookie attributes in a mutable map that starts empty.
 */
package app.consent.bridge;

import java.util.HashMap;
import java.util.Map;

public class CookieExtras {
    public Map<String, Object> values = new HashMap<>();
}
