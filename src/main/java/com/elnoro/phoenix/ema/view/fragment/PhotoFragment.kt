/*
 * Shows one gallery photo in a zoomable viewer with an overlay made of a caption and byline, a
 * photo counter and a show-more toggle. The arguments from getInstance are read in onViewCreated,
 * which fills the counter, starts the image load, builds the caption, wires the toggle and
 * restores the collapsed state. Two fields are shared across the fragment: showCaptions tracks
 * whether the overlay is faded in, and isCollapsed tracks whether the caption is limited in lines.
 * The overlay fades out when the zoom scale leaves the 0.9 to 1.5 band, and a tap toggles it at
 * that default scale. Work that needs the caption's line count waits in one-shot global layout
 * listeners until the text has been laid out.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.annotation.SuppressLint
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.piasy.biv.loader.ImageLoader
import com.github.piasy.biv.view.GlideImageViewFactory
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.util.common.isFragmentPortrait
import com.elnoro.phoenix.ema.util.common.isFragmentTablet
import com.miamiherald.droid.dolphinsfball.R
import kotlinx.android.synthetic.main.fragment_photo.view.*
import java.io.File

/**
 * Collapsed caption line limits per device class; checkToggleVisibility compares lineCount against
 * them, though the tablet branch uses a literal 2 that equals LINES_TABLET.
 */
private const val LINES_TABLET = 2
private const val LINES_PHONE_PORTRAIT = 3
private const val LINES_PHONE_LANDSCAPE = 2
/**
 * Saved-state key that lets isCollapsed survive recreation of the fragment.
 */
private const val COLLAPSED_STATE_KEY = "collapsedState"

class PhotoFragment: Fragment() {
    /**
     * Changed only by showCaptionsWithAnimation and hideCaptionsWithAnimation; read to choose the
     * direction of a tap toggle and on resume.
     */
    private var showCaptions = true
    private var isCollapsed = true

    companion object {
        const val LEAD_ITEM_KEY = "leadItem"
        const val CAPTION_POSITION_KEY = "caption_position"
        const val GALLERY_LENGTH_KEY = "gallery_length"

        /**
         * The three values go into the arguments bundle and are read back in onViewCreated;
         * position is shown in the counter as given, without adjustment.
         */
        fun getInstance(
            leadItem: LeadItem,
            position: Int,
            galleryLength: Int
        ): PhotoFragment {
            val fragment = PhotoFragment()
            val bundle = Bundle()
            bundle.putSerializable(LEAD_ITEM_KEY, leadItem)
            bundle.putInt(CAPTION_POSITION_KEY, position)
            bundle.putInt(GALLERY_LENGTH_KEY, galleryLength)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onResume() {
        super.onResume()
        // When the viewer has no ssiv yet its scale cannot be checked, so a showing overlay is
        // faded back in; a zoomed scale or a hidden overlay leads to fading out.
        if (showCaptions && (requireView().imageViewer.ssiv == null || !isZoomed(requireView().imageViewer.ssiv.scale))) {
            showCaptionsWithAnimation()
        } else {
            hideCaptionsWithAnimation()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(COLLAPSED_STATE_KEY, isCollapsed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // If the lead item is missing from the arguments, this cast throws.
            val leadItem = it.getSerializable(LEAD_ITEM_KEY) as LeadItem
            initPhotoCounter(it.getInt(CAPTION_POSITION_KEY), it.getInt(GALLERY_LENGTH_KEY))
            loadImage(leadItem.thumbnail)
            initCaptionsUI(leadItem)
            // Must follow initCaptionsUI, because it only attaches the click listener once the
            // caption text is non-blank.
            initCaptionToggleEvent()
            // The listener it registers reads isCollapsed at layout time, so it sees the value
            // restored just below.
            checkToggleText()


            // Null on first creation, which falls back to collapsed.
            val savedCollapsedState = savedInstanceState?.getBoolean(COLLAPSED_STATE_KEY)
            isCollapsed = savedCollapsedState ?: true
            if (!isCollapsed) {
                requireView().captionsTextView.maxLines = Int.MAX_VALUE
                checkToggleText()
            }
        }

        // An ssiv that already exists gets its listeners here; otherwise they are attached in the
        // load callback's onSuccess.
        if (requireView().imageViewer.ssiv != null) {
            setListeners(requireView().imageViewer.ssiv)
        }
    }

    private fun initCaptionsUI(leadItem: LeadItem) {
        // Strips the parentheses around a byline: a credit of " Staff)\n" becomes "Staff".
        val credit = leadItem.credit.replace(")", "").replace("\n", "").trim()
        val photographer = leadItem.photographer.replace("(", "").replace("\n", "").trim()

        // With no text at all the caption view is gone and setLines never runs, so no line limit
        // or toggle check is applied.
        if (credit.isBlank() && photographer.isBlank() && leadItem.caption.trim().isBlank()) {
            hideCaptions() // no text at all, do not show the text view
        } else {
            requireView().captionsTextView.text = leadItem.caption.trim()
            setByLineText(credit, photographer)
            setLines()
        }
    }

    /**
     * lineCount is only valid after layout. checkToggleVisibility runs before the limit is set, so
     * it sees the caption's full line count.
     */
    private fun setLines() {
        requireView().captionsTextView.viewTreeObserver
            .addOnGlobalLayoutListener(
                object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    checkToggleVisibility()
                    requireView().captionsTextView.maxLines = getNumberOfLines()
                    // Removed after the first layout so later layouts, such as after expanding, do
                    // not reset maxLines.
                    requireView().captionsTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
    }

    private fun initCaptionToggleEvent() {
        // A blank caption gets no click handler, so the toggle does nothing.
        if (requireView().captionsTextView.text.isNotBlank()) {
            requireView().toggleCaptionsTextView.setOnClickListener {
                toggleCaptionsHeightText()
            }
        }
    }

    /**
     * Phones use 3 lines in portrait and 2 in landscape; tablets use 2 in either orientation.
     */
    private fun getNumberOfLines(): Int {
        return if (!isFragmentTablet(this)) {
            if (isFragmentPortrait(this)) {
                LINES_PHONE_PORTRAIT
            } else {
                LINES_PHONE_LANDSCAPE
            }
        } else {
            LINES_TABLET
        }
    }

    private fun setByLineText(creditText: String, photographerText: String) {
        // Appends the byline to the caption through a format string. When credit and photographer
        // are both blank, no branch matches and the caption stays unchanged.
        when {
            creditText.isNotBlank() && photographerText.isNotBlank() ->
                requireView().captionsTextView.text = getString(R.string.captions_byline_double, requireView().captionsTextView.text.toString(), photographerText.trim(), creditText.trim())
            creditText.isNotBlank() && photographerText.isBlank() ->
                requireView().captionsTextView.text = getString(R.string.captions_byline_single, requireView().captionsTextView.text.toString(), creditText.trim())
            photographerText.isNotBlank() && creditText.isBlank() ->
                requireView().captionsTextView.text = getString(R.string.captions_byline_single, requireView().captionsTextView.text.toString(), photographerText.trim())
        }
    }

    private fun initPhotoCounter(position: Int, galleryLength: Int) {
        // Skipped when the fragment has no context. For position 3 in a gallery of 10, the format
        // receives "3" and "10".
        context?.let {
            requireView().photosCounter.setBackgroundColor(ContextCompat.getColor(it, R.color.lighterBlack))
            requireView().photosCounter.text = getString(R.string.gallery_photo_counter_text, position.toString(), galleryLength.toString())
        }
    }

    /**
     * Only the caption text is removed from layout; the counter stays and its background becomes
     * transparent.
     */
    private fun hideCaptions() {
        context?.let {
            requireView().photosCounter.setBackgroundColor(ContextCompat.getColor(it, android.R.color.transparent))
            requireView().captionsTextView.visibility = View.GONE
            requireView().toggleCaptionsTextViewDummy.setBackgroundColor(ContextCompat.getColor(it, android.R.color.transparent))
        }
    }

    private fun loadImage(thumbnail: String) {
        // The thumbnail string is parsed as a URI and loaded through the Glide-backed view
        // factory. Of the callbacks, only onSuccess does any work.
        requireView().imageViewer.setImageViewFactory(GlideImageViewFactory())

        requireView().imageViewer.setImageLoaderCallback(object : ImageLoader.Callback {
            override fun onFinish() {
            }

            override fun onSuccess(image: File?) {
                // Clears the placeholder's bitmap and then detaches it from its parent, so the
                // loaded image shows in its place.
                requireView().gallery_placeholder.setImageBitmap(null)
                (requireView().gallery_placeholder.parent as ViewGroup).removeView(requireView().gallery_placeholder)

                if (requireView().imageViewer.ssiv != null) {
                    // The 0.5 minimum lies below the 0.9 bound in isZoomed, so zooming out also
                    // hides the overlay.
                    requireView().imageViewer.ssiv.minScale = 0.5f
                    requireView().imageViewer.ssiv.maxScale = 10f
                    setListeners(requireView().imageViewer.ssiv)
                }
            }

            override fun onCacheMiss(imageType: Int, image: File?) {
            }

            override fun onStart() {

            }

            override fun onFail(error: java.lang.Exception?) {

            }

            override fun onCacheHit(imageType: Int, image: File?) {
            }

            override fun onProgress(progress: Int) {
            }
        })

        requireView().imageViewer.showImage(Uri.parse(thumbnail))
    }

    // Zoomed means the scale is outside the range around the default scale
    private fun isZoomed(scale: Float) = !(scale > 0.9 && scale < 1.5)

    @SuppressLint("ClickableViewAccessibility")
    private fun setListeners(ssiv: SubsamplingScaleImageView) {


        ssiv.setOnStateChangedListener(object : SubsamplingScaleImageView.OnStateChangedListener {

            override fun onCenterChanged(newCenter: PointF?, origin: Int) {
            }
            
            // A scale of 1.2 counts as not zoomed and forces the overlay visible. A scale of 2.0
            // or 0.6 forces it hidden. Every scale change restarts the fade.
            override fun onScaleChanged(newScale: Float, origin: Int) {
                if (!isZoomed(newScale)) {
                    changeCaptionsVisibility(forceVisible = true, forceGone = false)
                } else {
                    changeCaptionsVisibility(forceVisible = false, forceGone = true)
                }
            }
        })

        ssiv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps while zoomed are ignored, so the overlay stays hidden until the scale
                // returns to the default band.
                if (!isZoomed(ssiv.scale)) {
                    changeCaptionsVisibility(forceVisible = false, forceGone = false)
                }
            }
        })

    }

    /**
     * forceVisible wins over forceGone. With both false the overlay flips according to
     * showCaptions.
     */
    private fun changeCaptionsVisibility(forceVisible: Boolean, forceGone: Boolean) {
        if (forceVisible) {
            showCaptionsWithAnimation()
        }
        else if (forceGone) {
            hideCaptionsWithAnimation()
        }
        else {
            if (showCaptions) {
                hideCaptionsWithAnimation()
            } else {
                showCaptionsWithAnimation()
            }
        }
    }

    /**
     * The current state is read from the button label compared case-insensitively with
     * show_more_text, so the label and isCollapsed must stay in step.
     */
    private fun toggleCaptionsHeightText() {
        if (requireView().toggleCaptionsTextView.text.toString().equals(getString(R.string.show_more_text), ignoreCase = true)) {
            requireView().toggleCaptionsTextView.text = getString(R.string.show_less_text)
            requireView().captionsTextView.maxLines = Int.MAX_VALUE
            isCollapsed = false
        } else {
            requireView().captionsTextView.maxLines = getNumberOfLines()
            requireView().toggleCaptionsTextView.text = getString(R.string.show_more_text)
            isCollapsed = true
        }
    }

    /**
     * Starts from the toggle visible and the dummy gone, then swaps them when the caption fits the
     * limit. On a portrait phone, 3 lines hide the toggle and 4 lines keep it.
     */
    private fun checkToggleVisibility() {
        requireView().toggleCaptionsTextView.visibility = View.VISIBLE
        requireView().toggleCaptionsTextViewDummy.visibility = View.GONE

        when {
            isFragmentTablet(this) -> {
                if (requireView().captionsTextView.lineCount <= 2) {
                    requireView().toggleCaptionsTextView.visibility = View.GONE
                    requireView().toggleCaptionsTextViewDummy.visibility = View.VISIBLE
                }
            }
            isFragmentPortrait(this) -> {
                if (requireView().captionsTextView.lineCount <= LINES_PHONE_PORTRAIT) {
                    requireView().toggleCaptionsTextViewDummy.visibility = View.VISIBLE
                    requireView().toggleCaptionsTextView.visibility = View.GONE
                }
            }
            else -> {
                if (requireView().captionsTextView.lineCount <= LINES_PHONE_LANDSCAPE) {
                    requireView().toggleCaptionsTextViewDummy.visibility = View.VISIBLE
                    requireView().toggleCaptionsTextView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The label is chosen at the next layout pass, when maxLines reflects the final state.
     */
    private fun checkToggleText() {
        requireView().captionsTextView.viewTreeObserver
            .addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        when {
                            // Re-applies the unlimited line count because setLines' listener sets
                            // the collapsed limit on the first layout.
                            !isCollapsed         -> {
                                requireView().captionsTextView.maxLines = Int.MAX_VALUE
                                requireView().toggleCaptionsTextView.text = getString(R.string.show_less_text)
                            }
                            requireView().captionsTextView.maxLines == Int.MAX_VALUE -> requireView().toggleCaptionsTextView.text = getString(R.string.show_less_text)
                            else                 -> requireView().toggleCaptionsTextView.text = getString(R.string.show_more_text)
                        }
                        requireView().captionsTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
    }

    /**
     * Only alpha changes, over 250 ms, and visibility is untouched. showCaptions is updated at
     * once, not when the animation ends.
     */
    private fun hideCaptionsWithAnimation() {
        requireView().captionsTextView.animate().alpha(0.0f).setDuration(250)
        requireView().toggleContainer.animate().alpha(0.0f).setDuration(250)
        requireView().photosCounter.animate().alpha(0f).setDuration(250)
        showCaptions = false
    }

    /**
     * Mirrors hideCaptionsWithAnimation, fading the same three views back to full opacity.
     */
    private fun showCaptionsWithAnimation() {
        requireView().captionsTextView.animate().alpha(1.0f).setDuration(250)
        requireView().toggleContainer.animate().alpha(1.0f).setDuration(250)
        requireView().photosCounter.animate().alpha(1f).setDuration(250)
        showCaptions = true
    }
}
