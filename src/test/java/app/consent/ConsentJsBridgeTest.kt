/*
 * Checks that consent data a web page passes to ConsentJsBridge is written to shared preferences,
 * where ConsentManager, CookieStorage and the default preferences read it back. Each test feeds
 * raw strings through the bridge's evaluate methods, or through IabV2Storage.save, and then builds
 * new readers on the same Robolectric application context. The assertions therefore go through
 * what those readers load from storage.
 */
package app.consent

import android.app.Application
import android.preference.PreferenceManager
import app.consent.bridge.ConsentJsBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentJsBridgeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val bridge = ConsentJsBridge(context, null, null, false)

    @Test
    fun consentHandedOverByThePageIsStoredAndReadBack() {
        val log = """{"consentApi":"https://consent-api.example/request/v1/","consentPayload":{"requestInformation":"req-1","purposes":[{"Id":"p-1"}]}}"""
        bridge.evaluateConsentLoggingPayload(log)
        // The groups value is URL-encoded: %3A and %2C decode to ':' and ',', which gives
        // C0001:1,C0002:0. The test expects this to be stored as the JSON object asserted below.
        bridge.evaluateOptanonCookieData("isIABGlobal=false&groups=C0001%3A1%2CC0002%3A0")
        bridge.evaluateVendorConsentRequest("""{"gdprApplies":true,"metadata":"BOx","purposeConsents":{"3":true},"maxVendorId":2,"vendorConsents":{"2":true}}""")

        val consentManager = ConsentManager(context)
        assertEquals(JSONObject(log).toString(), consentManager.logPayload)
        assertEquals("req-1", consentManager.prefs.getString("REQUEST_INFO_TO_PUSH", null))
        assertEquals("""{"C0001":1,"C0002":0}""", CookieStorage(context).prefs.getString("optanonCookieConsentGroups", null))
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Purpose 3 granted comes back as a 16-character string with only the third character set.
        // With maxVendorId 2 and only vendor 2 granted, the vendor string is 01.
        assertEquals("0010000000000000", prefs.getString("IABConsent_ParsedPurposeConsents", null))
        assertEquals("01", prefs.getString("IABConsent_ParsedVendorConsents", null))
    }

    @Test
    fun tcfV2DataWithoutCustomPurposesIsStored() {
        IabV2Storage(context).save("""{"cmpId":28,"tcString":"CPx","purpose":{"consents":"11"},"vendor":{"consents":"01"},"publisher":{"consents":"1"}}""")

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals("CPx", prefs.getString("IABTCF_TCString", null))
        assertEquals("11", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals("01", prefs.getString("IABTCF_VendorConsents", null))
    }

    @Test
    fun malformedConsentLogIsRefused() {
        bridge.evaluateConsentLoggingPayload("{consentPayload:")

        val consentManager = ConsentManager(context)
        // A log that is not valid JSON leaves the stored payload empty and stores no request
        // information.
        assertEquals("", consentManager.logPayload)
        assertEquals(null, consentManager.prefs.getString("REQUEST_INFO_TO_PUSH", null))
    }
}
