/*
 * Shared base for section screens: getInstance picks the concrete subclass and stores the section
 * arguments, and subclasses supply the loading, views and ads. onViewCreated does the one-time
 * setup and restores the list-position map, current item and default flag from saved state.
 * onResume reloads sections on every resume, and a refresh clears flags before reloading.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewState

/**
 * Basic logic is here to make easier how we show the sectionItems
 */
abstract class BaseSectionFragment : Fragment() {

    companion object {
        /**
         * Companion state, so one value is shared by every instance. Reading it before any
         * assignment throws.
         */
        lateinit var sectionId: String

        const val SECTION_NAME_KEY = "section_name_key"
        const val SECTION_URL_KEY = "section_url_key"
        /**
         * These section keys serve both the arguments from getInstance and the saved-state bundle.
         */
        const val SECTION_ID_KEY = "section_id_key"
        const val MAP_POSITION = "mapPosition"
        const val CURRENT_ITEM = "currentItem"
        const val IS_DEFAULT_STATE = "isDefaultStateValue"

        fun getInstance(
            sectionId: String,
            sectionName: String,
            sectionUrl: String?
        ): BaseSectionFragment {
            // Only an exact match on this id picks MoreOptionsSectionFragment; every other id gets
            // SectionFragment.
            val fragment: BaseSectionFragment = if (sectionId == "More Options") {
                MoreOptionsSectionFragment()
            } else {
                SectionFragment()
            }
            val args = Bundle().apply {
                putString(SECTION_ID_KEY, sectionId)
                putString(SECTION_NAME_KEY, sectionName)
                // A null URL is stored as an empty string, so the argument is never null.
                putString(SECTION_URL_KEY, sectionUrl ?: "")
            }
            fragment.arguments = args
            return fragment
        }
    }

    abstract val state: SectionViewState

    abstract val viewModel: SectionViewModel<SectionViewState>

    open val MINIMUM_LIST_POSITION = 0
    var currentItem: News? = null
    protected var isErrorDisplaying = false
    protected var isLoading = false
    var isRefreshing = false
    protected var viewSaved: View? = null
    protected var canScroll = true
    /**
     * Kept as a HashMap so it can be put in the bundle as Serializable.
     */
    private var mapListPosition: HashMap<String, Int> = HashMap()
    /**
     * Stays true until the first onViewCreated, so a later view recreation on the same instance
     * skips the whole setup block.
     */
    private var reDraw = true
    var isDefaultState = true

    abstract fun setupRefreshLayout()

    protected fun executeRefreshAction() {
        // Flags are cleared before the reload is started.
        disableFlags()
        reloadSections()
    }

    abstract fun reloadSections()

    abstract fun setSubSections()

    abstract fun setupSubSectionsSpinner()

    abstract fun onCreateObservers()

    abstract fun initSectionItemsView()

    override fun onPause() {
        // Resets loading state so a later resume starts from a clean state.
        isLoading = false
        canScroll = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        loadSections()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(MAP_POSITION, mapListPosition)
        outState.putSerializable(CURRENT_ITEM, currentItem)
        outState.putBoolean(IS_DEFAULT_STATE, isDefaultState)
        // Saved state maps subtitle to the id key, title to the name key and footer to the URL
        // key.
        outState.putString(SECTION_ID_KEY, state.subtitle)
        outState.putString(SECTION_NAME_KEY, state.title)
        outState.putString(SECTION_URL_KEY, state.footer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (reDraw) {
            setSubSections()
            setupRefreshLayout()
            // A null bundle or a missing key falls back to an empty map.
            mapListPosition =
                Option.fromNullable(savedInstanceState?.getSerializable(MAP_POSITION))
                    .getOrElse { HashMap<String, Int>() } as HashMap<String, Int>
            currentItem = savedInstanceState?.getSerializable(CURRENT_ITEM) as News?
            isDefaultState = savedInstanceState?.getBoolean(IS_DEFAULT_STATE) ?: true
            initSectionItemsView()
            setupSubSectionsSpinner()
            setUpAds()
            reDraw = false
        }
    }

    abstract fun setUpAds()

    abstract fun disableFlags()

    abstract fun loadSections()

    abstract fun updateTimestamps()
}
