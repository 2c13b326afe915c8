package kotlinx.android.synthetic.main.activity_photo_viewer

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.elnoro.phoenix.ema.view.customview.ZoomableViewPager
import com.miamiherald.droid.dolphinsfball.R

/**
 * The views of layout activity_photo_viewer that PhotoViewerActivity reaches by name, found by their ids (the
 * accessors the Kotlin Android Extensions plugin used to generate).
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * findViewById runs on every read of these properties, so code that touches the pager often should
 * keep it in a local.
 */
val Activity.photosViewPager: ZoomableViewPager get() = findViewById(R.id.photosViewPager)
