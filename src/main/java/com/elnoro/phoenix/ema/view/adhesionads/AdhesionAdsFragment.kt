/*
 * Shows one adhesion ad inside this fragment's root layout, based on states that
 * AdhesionAdsViewModel emits on its LiveData. The fragment starts observing once the activity is
 * created. A ShowAdhesionAd state builds a PublisherAdView the first time, moves it into the root
 * and loads a request for the section. AdhesionAdsHidden empties the root. Host code passes
 * section changes through setCurrentSection, and the view model then emits a new state, while the
 * fragment's pause, resume and destroy callbacks are passed on to the ad view.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isFragmentTablet
import com.elnoro.phoenix.ema.util.common.logFragmentError
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class AdhesionAdsFragment : Fragment() {
    interface AdhesionAdsEvent {}
    /**
     * This is null until the first ShowAdhesionAd arrives, so pause, resume and destroy do nothing
     * until then. After that, the same view is reused for every later state.
     */
    private var adView: PublisherAdView? = null
    private val viewModel by viewModel<AdhesionAdsViewModel>()
    /**
     * One listener instance is attached to the ad view when the view is created.
     */
    private val adListener = AdOpenedListener()

    // Overridden Fragment Methods
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AdhesionAdsEvent) {
            /*No Event So far*/
        }
    }

    companion object {}

    /**
     * The root of this layout must be a LinearLayout, because removeAdView and showAd cast view to
     * it.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View =
        layoutInflater.inflate(R.layout.adhesion_ads_fragment, viewGroup, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observed with the view's lifecycle owner, so the observer is removed when the view is
        // destroyed and each rebuilt root view gets a single observer.
        viewModel.adState.observe(viewLifecycleOwner, Observer {
            renderState(it)
        })
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * AdhesionAdsState is sealed, so this when covers both subclasses plus null without needing an
     * else branch.
     */
    private fun renderState(state: AdhesionAdsState?) {
        when(state) {
            is ShowAdhesionAd -> showAd(state)
            AdhesionAdsHidden -> removeAdView()
            null -> logFragmentError(this, this.getLogTag(), "data should not be null")
        }
    }

    private fun removeAdView() {
        (view as LinearLayout).removeAllViews()
    }

    /**
     * The ad view is kept across states and across view recreation, so it is moved into the
     * current root instead of being rebuilt.
     */
    private fun showAd(ad: ShowAdhesionAd) {
        if (adView == null) {//Create the ad view once and reuse it afterwards
            adView = AdsUtils.adhesionAdFactory(context, ad.ads, isFragmentTablet(this))
            adView?.adListener = adListener
        }
        (view as LinearLayout).removeAllViews()
        (adView?.parent as? ViewGroup)?.removeView(adView)
        (view as LinearLayout).addView(adView)
        // If ads arrive before setCurrentSection, sectionName is null. The view is attached, but
        // no request is loaded until a later state carries a name.
        ad.sectionName?.let { loadAd(it) } //Reloads the ad for the current section
    }

    /**
     * This can be called before ads load: the view model keeps the name and applies it when the
     * ads arrive.
     */
    fun setCurrentSection(currentSectionName: String) {
        viewModel.updateSection(currentSectionName)
    }

    private fun loadAd(sectionName: String) {
        // The request uses the section name together with the fixed value "sectfront".
        adView?.loadAd(AdsUtils.createAdRequestBuilder(sectionName, "sectfront").build())
        // The slide-up animation runs only while the application flag is set. Clearing the flag
        // means later loads skip the animation until something sets it again.
        if (PhoenixApplication.configured) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
            val adhesionView = view?.findViewById<LinearLayout>(ResourceIds.homeAdhesionAdsContainer)
            adhesionView?.startAnimation(animation)
            PhoenixApplication.configured = false
        }
    }

    /**
     * When an ad is opened, the "view_ad" event is reported to Apptentive.
     */
    private inner class AdOpenedListener : AdListener() {
        override fun onAdOpened() {
            Apptentive.engage(context, "view_ad")
        }
    }
}
