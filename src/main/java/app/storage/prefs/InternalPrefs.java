/*
 * Opens the private internal preferences file that ConsentManager and DomainDataStore also write
 * to.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class InternalPrefs {

	public final SharedPreferences prefs;

	public InternalPrefs(Context context) {
		this.prefs = context.getSharedPreferences("com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
	}

}
