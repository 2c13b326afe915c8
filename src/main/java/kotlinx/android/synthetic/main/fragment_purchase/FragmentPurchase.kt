package kotlinx.android.synthetic.main.fragment_purchase

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.miamiherald.droid.dolphinsfball.R

/**
 * The views of layout fragment_purchase that the fragment reaches by id, as the Kotlin Android
 * Extensions plugin (no longer served) made them.
 */
val Fragment.toolbar: Toolbar
    get() = requireView().findViewById(R.id.toolbar)

/**
 * requireView throws when the fragment has no view, so read these only between onCreateView and
 * onDestroyView.
 */
val Fragment.productList: RecyclerView
    get() = requireView().findViewById(R.id.productList)
