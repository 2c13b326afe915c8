/*
 * Plain holder pairing a custom group id with a parent id.
 */
package app.consent.bridge;

public class CustomGroup {
    public String groupId;
    public String parentId;

}
