/*
 * Holds the JSON text of parsed group statuses, or null if none.
 */
package app.consent.bridge;

public class GroupsParseResult {

    public String groupsJson;

}
