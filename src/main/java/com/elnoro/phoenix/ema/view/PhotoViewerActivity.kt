/*
 * A photo gallery screen that passes its inputs and user actions to a view model and draws
 * whatever events that view model emits. onCreate subscribes to the view model's events first,
 * then reads the photo list and story details from the launching intent and hands them to
 * loadGallery. The resulting events reach dispatchState, which fills the pager or starts sharing.
 * Page swipes and the share menu item report the pager index back to the view model. A share
 * chooser result returns through onActivityResult as a completed share, and onDestroy reports that
 * the page was exited.
 */
package com.elnoro.phoenix.ema.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.elnoro.phoenix.ema.gallery.GalleryEvent
import com.elnoro.phoenix.ema.gallery.PhotoViewModel
import com.elnoro.phoenix.ema.gallery.OpenShareConfirmationEvent
import com.elnoro.phoenix.ema.gallery.OpenShareEvent
import com.elnoro.phoenix.ema.gallery.PhotoViewState
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.logActivityError
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.view.adapter.PhotosPagerAdapter
import com.miamiherald.droid.dolphinsfball.R
import kotlinx.android.synthetic.main.activity_photo_viewer.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class PhotoViewerActivity : AppCompatActivity() {
    /**
     * Koin resolves this lazily on first access, so it is ready from onCreate onward.
     */
    private val photoViewModel by viewModel<PhotoViewModel>()

    private fun setupPageListener() {
        photosViewPager.addOnPageChangeListener(object:
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Reports later selections by zero-based pager index; the first page shown after
                // the adapter is set does not trigger this callback.
                photoViewModel.onPhotoSelected(position)
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // An empty title leaves only the up arrow and the menu in the toolbar.
        supportActionBar?.title = ""
    }

    private fun startShareActivity(data: Intent) {
        startActivity(data)
    }

    // Result of the share chooser: report the selected share app to the view model
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 200 is handled. Any other result, or one with no intent, no component
        // or an empty component name, is dropped without telling the view model.
        if (requestCode == 200) {
            val componentName = data?.component
            if (data != null && componentName != null && !TextUtils.isEmpty(componentName.flattenToShortString())) {
                // The package of the chosen component identifies which app the user shared to.
                val selectedShareApp = componentName.packageName
                val extra = data.extras
                val currentSectionTitle = extra?.getString("currentSectionTitle") ?: ""
                val storyTitle = extra?.getString("storyTitle") ?: ""
                val params = extra?.getSerializable("params") as HashMap<String, String>
                photoViewModel.onShareCompleted(data, currentSectionTitle, storyTitle, selectedShareApp, params)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)

        this.setupToolbar()
        this.setupPageListener()

        // React to events from the view model
        photoViewModel.events.observe(this, Observer {
            dispatchState(it)
        })

        // With no extras nothing is loaded and the pager stays empty. Missing string extras
        // default to "".
        intent.extras?.let { extras ->
            val photoList = extras.getSerializable("leadItem") as List<LeadItem>
            val photoTitle = extras.getString("newsTitle") ?: ""
            val sectionTitle = extras.getString("sectionName") ?: ""
            val photoId = extras.getString("newsId") ?: ""
            val creditLine = extras.getString("newsByLine") ?: ""
            val urlKey = extras.getString("newsUrlKey") ?: ""
            photoViewModel.loadGallery(photoList, photoTitle, sectionTitle, photoId, creditLine, urlKey)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.photo_viewer_menu, menu)
        return true
    }

    override fun onDestroy() {
        // Runs on every destroy, including ones caused by configuration changes, before the
        // superclass teardown.
        photoViewModel.onPageExited()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item?.itemId == android.R.id.home -> {
                finish()
                true
            }
            item?.itemId == R.id.sharePhotoViewer -> {
                // Shares the page visible when the item is tapped. Any reply from the view model
                // comes back as an event through dispatchState.
                photoViewModel.onShareClicked(photosViewPager.currentItem)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun dispatchState(data: GalleryEvent?) {
        // A null event is logged rather than rendered.
        when (data) {
            is PhotoViewState -> showPhotos(data)
            is OpenShareEvent -> shareStory(data.content, data.sectionTitle, data.storyTitle, data.params)
            is OpenShareConfirmationEvent -> startShareActivity(data.intent)
            null -> logActivityError(this, getLogTag(), "data should not be null")
        }
    }

    private fun showPhotos(data: PhotoViewState) {
        // Each view state builds a fresh adapter that replaces the previous one, so the pager
        // rebuilds its pages from the new list.
        val pagerAdapter = PhotosPagerAdapter(supportFragmentManager, data.leadItems)
        this.photosViewPager.adapter = pagerAdapter
    }

    private fun shareStory(content: String, sectionTitle: String, storyTitle: String, params: Map<String, String>) {
        AndroidCommons.shareStory(this, content, sectionTitle, storyTitle, params)
    }

    companion object
}
