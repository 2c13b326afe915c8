/*
 * Plain holder for one string key and its string value.
 */
package app.consent.bridge;

public class ConsentPair {
    public String key;
     public String value;
}
