package app.consent;

/**
 * Defines how each consent framework (IAB v1, IAB v2, Cookie) requests
 * and stores its data.
 * <p>
 * - getRequestScript(): returns the JavaScript snippet that requests the data.
 * - getLegacyScript(): returns the snippet that hands the data to the evaluator object, or null
 * - save(consentData): processes/stores the returned data
 * - getTag(): short identifier (e.g. "IAB1.0SPV", "IAB2.0SPV", "OCSPValues")
 */
public interface ConsentStorage {
    /**
     * The script whose result the caller passes to save.
     */
    String getRequestScript();

    String getTag();

    /**
     * May return null when a framework has no legacy path, as in IAB v2.
     */
    String getLegacyScript();

    void save(String consentData);
}
