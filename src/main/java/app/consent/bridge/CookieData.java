/*
 * Plain holder for a cookie's name, value, extras and group details.
 */
package app.consent.bridge;

public class CookieData {
    public String name;
    public String value;
    public CookieExtras extras;
    public CustomGroup details;
}
