package kotlinx.android.synthetic.main.fragment_account_lookup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.miamiherald.droid.dolphinsfball.R

/**
 * The view of layout fragment_account_lookup that AccountLookupFragment reads by name, found by its id in the fragment's
 * view (the accessor the Kotlin Android Extensions plugin used to generate).
 */
val Fragment.toolbar: Toolbar?
    get() = view?.findViewById(R.id.toolbar)
