package kotlinx.android.synthetic.main.fragment_photo.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.piasy.biv.view.BigImageView
import com.miamiherald.droid.dolphinsfball.R

/**
 * The views of layout fragment_photo that PhotoFragment reaches by name in its view, found by their ids (the
 * accessors the Kotlin Android Extensions plugin used to generate).
 */
val View.imageViewer: BigImageView get() = findViewById(R.id.imageViewer)
/**
 * Every read searches this view's subtree again; call these on the page's own root, where these
 * ids live.
 */
val View.gallery_placeholder: ImageView get() = findViewById(R.id.gallery_placeholder)
val View.photosCounter: TextView get() = findViewById(R.id.photosCounter)
val View.captionsTextView: TextView get() = findViewById(R.id.captionsTextView)
val View.toggleContainer: View get() = findViewById(R.id.toggleContainer)
val View.toggleCaptionsTextView: TextView get() = findViewById(R.id.toggleCaptionsTextView)
val View.toggleCaptionsTextViewDummy: TextView get() = findViewById(R.id.toggleCaptionsTextViewDummy)
