/*
 * Shows a swipeable pager of story detail pages built from a section's list of items, and keeps
 * the toolbar, the comment badge, analytics and the host activity in step with the page on screen.
 * getInstance keeps the list in a companion field and puts the title, position and flags in the
 * arguments. onViewCreated reads these back, builds the StoryPagerAdapter and its page-change
 * listener, and then sets up the toolbar. Events from the activity-scoped view model move to the
 * next story, refresh timestamps or update the comment count. The companion fields hold the
 * current story's id, date and title and the single-story flag, so every instance shares them. The
 * host activity must implement StoryDetailViewPagerFragmentActions.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.PageViewTracker
import com.elnoro.phoenix.ema.util.common.getActivityByline
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isFragmentPortrait
import com.elnoro.phoenix.ema.util.common.isFragmentTablet
import com.elnoro.phoenix.ema.util.common.logFragmentError
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.adapter.StoryPagerAdapter
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ClosePanel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.HideComments
import com.elnoro.phoenix.ema.viewmodel.storyDetail.PanelEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.UpdateFacebookComments
import com.miamiherald.droid.dolphinsfball.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as the toolbar's menu click listener and, except in single-story mode, as its navigation
 * icon click listener, which is handled in onClick.
 */
class StoryDetailViewPagerFragment : Fragment(), Toolbar.OnMenuItemClickListener, View.OnClickListener {

    companion object {
        const val TITLE_KEY = "title_key"
        const val LIST_POSITION_KEY = "list_position_key"
        const val IS_ITEM_CLICKED_KEY = "is_item_clicked_key"
        const val IS_SINGLE_STORY = "is_single_story"

        /**
         * Lives in the companion and is overwritten by getArgs, so the value setUpToolbar reads is
         * the one from whichever instance read its arguments last.
         */
        public var isSingleStory : Boolean = false

        /**
         * Written by the page-change listener, which stores an empty string instead of null when
         * no page fragment is registered at that position. showFacebookComments reads
         * currentNewsId.
         */
        var currentNewsTitle: String? = null
        var currentNewsPubDate: String? = null
        var currentNewsId: String? = null

        /**
         * The list is held here and not in the Bundle, so a fragment rebuilt from its arguments
         * sees whatever list the companion holds now. onViewCreated skips all setup when that list
         * is empty.
         */
        private var newsList: List<Any> = emptyList()

        fun getInstance(
            title: String?,
            sectionNewsList: List<Any>,
            listPosition: Int = 0,
            isItemClicked: Boolean,
            isSingleStory: Boolean = false
        ): StoryDetailViewPagerFragment {
            return StoryDetailViewPagerFragment().apply {
                arguments = Bundle().apply {
                    // Kotlin's toString on a null String? gives the text "null", so a null title
                    // is stored as that word and not as an empty string.
                    putString(TITLE_KEY, title.toString())
                    putInt(
                        LIST_POSITION_KEY,
                        listPosition
                    )//section position from section list screen
                    // Inside the Bundle's apply block, this assignment sets the companion field,
                    // not a Bundle entry.
                    newsList = sectionNewsList
                    putBoolean(IS_ITEM_CLICKED_KEY, isItemClicked)
                    putBoolean(IS_SINGLE_STORY, isSingleStory)
                }
            }
        }

    }

    /**
     * Koin's sharedViewModel scopes the model to the host activity, so PanelEvents posted by other
     * fragments of that activity reach this observer.
     */
    private val sharedStoryDetailsViewModel: SharedStoryDetailViewModel by sharedViewModel()
    private var onPageChangeListener: ViewPager.OnPageChangeListener? = null
    var title: String = String.getEmptyString()
    private var listener: StoryDetailViewPagerFragmentActions? = null
    private var sectionListPosition: Int = 0 // first story position
    private var isItemClicked: Boolean = false // if swiped, then false
    private var storyPagerAdapter: StoryPagerAdapter? = null

    /**
     * Index of the page selected last. onPageSelected uses it to pause that page's web view before
     * it moves to the new page.
     */
    private var currentStoryPagePosition = 0

    /**
     * Set by showNextStory and cleared at the end of onPageSelected. registerTracking uses it to
     * label a page change "Link_nextstory" instead of "Swipe".
     */
    private var isOpenFromNextStoryFooter: Boolean = false

    private val omnitureService: OmnitureService by inject()

    interface StoryDetailViewPagerFragmentActions {
        fun swipeToSelectStory(storyPosition: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The unchecked cast throws if the host does not implement
        // StoryDetailViewPagerFragmentActions.
        listener = context as StoryDetailViewPagerFragmentActions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observes with the fragment itself as lifecycle owner, so events are delivered from
        // creation until destruction and are not tied to the view's lifecycle.
        sharedStoryDetailsViewModel.viewStates.observe(this,
            object : Observer<PanelEvent> {
                override fun onChanged(event: PanelEvent?) {
                    handleStoryDetailsViewData(event)
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_story_detail_view_pager, container, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a tablet in portrait re-reports the current page, as a story view with navigation
        // mode "Navigation".
        if (isFragmentTablet(this) && isFragmentPortrait(this)) {
            val position = view!!.findViewById<ViewPager>(ResourceIds.storyViewPager).currentItem
            trackStorySelected(
                position = position,
                navMode = "Navigation"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With an empty list there are no arguments, adapter, listener or toolbar setup, and later
        // calls that depend on the adapter do nothing.
        if (newsList.isNotEmpty()) {
            getArgs()
            setupStoryAdapter()
            setUpToolbar(title)
        }
    }

    private fun getArgs() {
        arguments?.let {
            title = it.getString(TITLE_KEY) ?: ""
            sectionListPosition = it.getInt(LIST_POSITION_KEY, 0)
            isItemClicked = it.getBoolean(IS_ITEM_CLICKED_KEY, false)
            // This writes the shared companion flag, not an instance field.
            isSingleStory = it.getBoolean(IS_SINGLE_STORY, false)
        }
    }

    private fun handleStoryDetailsViewData(event: PanelEvent?) {
        // ClosePanel advances to the next story, HideComments refreshes timestamps,
        // UpdateFacebookComments may update the badge, and a null event is only logged.
        when(event) {
            ClosePanel -> showNextStory()
            HideComments -> updateTimestamps()
            is UpdateFacebookComments -> updateFacebookComments(event.url, event.commentCount)
            null -> logFragmentError(this, getLogTag(), "data should not be null")
        }
    }

    private fun showNextStory() {
        // The flag must be set before the page changes, so that onPageSelected → registerTracking
        // labels this change as a next-story link.
        isOpenFromNextStoryFooter = true
        // ViewPager clamps the index to the last page, so on the final story no new page is
        // selected and the flag stays set until the next selection.
        view!!.findViewById<ViewPager>(ResourceIds.storyViewPager).setCurrentItem(view!!.findViewById<ViewPager>(ResourceIds.storyViewPager).currentItem + 1, true)
    }

    private fun getCommentsText(commentsCount: Int): String {
        return when {
            // Counts below 10 appear as digits, for example 7 gives "7". Anything from 10 up, for
            // example 12, uses the nine_plus string resource.
            commentsCount < 10 -> "$commentsCount"
            else -> resources.getString(R.string.nine_plus)
        }
    }


    private fun updateFacebookComments(url: String, commentsCount: Int) {
        val fragment = storyPagerAdapter?.getRegisteredFragment(
            view!!.findViewById<ViewPager>(ResourceIds.storyViewPager)
                .currentItem
        )
        // The count applies only when its URL matches the story now on screen, so a result for a
        // page already swiped away leaves the badge alone.
        if (fragment?.currentNewsUrl == url) {
            updateCommentsIcon(commentsCount)
        }
    }

    private fun updateCommentsIcon(commentsCount: Int) {
        // Despite the variable name, this looks up the comment button item in the article
        // toolbar's menu.
        val actionBookmarksIcon = view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.menu?.findItem(R.id.articleCommentBtn)

        // A positive count swaps in the icon_comments layout, fills its number and makes a tap
        // open comments. Zero or a negative count removes the custom action view.
        if (commentsCount > 0) {
            actionBookmarksIcon?.setActionView(R.layout.icon_comments)
            actionBookmarksIcon?.actionView?.rootView?.findViewById<TextView>(ResourceIds.numberOfFacebookComments)
                ?.text = getCommentsText(commentsCount)
            actionBookmarksIcon?.actionView?.setOnClickListener {
                showFacebookComments()
            }
        } else {
            actionBookmarksIcon?.setActionView(null)
        }
    }

    /**
     * this function triggers the swipe functionality(Position of the loaded item)
     */
    fun updateCurrentItem(listPosition: Int) {
        // Returns early when the host reports the position already recorded, so a selection that
        // came from this pager is not applied twice.
        if (sectionListPosition == listPosition) return

        sectionListPosition = listPosition
        // The listener is detached during the jump so that onPageSelected does not run, does not
        // track a swipe, and does not call swipeToSelectStory back to the host. Before setup the
        // listener is null and only the position is stored.
        onPageChangeListener?.let {
            view?.findViewById<ViewPager>(ResourceIds.storyViewPager)?.removeOnPageChangeListener(it)
            storyPagerAdapter?.let { adapter ->
                view?.findViewById<ViewPager>(ResourceIds.storyViewPager)
                    ?.setCurrentItem(
                        adapter.getPositionOfStoryByIndexKey(
                            listPosition
                        )
                    )
            }
            // Because the listener is detached, the new page's web view resume and comment refresh
            // must be triggered here directly.
            updateCurrentStoryView(view!!.findViewById<ViewPager>(ResourceIds.storyViewPager).currentItem)
            view?.findViewById<ViewPager>(ResourceIds.storyViewPager)?.addOnPageChangeListener(it)
        }

    }

    /**
     * Handles the toolbar navigation icon. On a tablet the current story fragment is resized. On a
     * phone, back is pressed only if that fragment allows it.
     */
    override fun onClick(v: View?) {
        view?.findViewById<ViewPager>(ResourceIds.storyViewPager)?.currentItem?.also {
            val fragment = storyPagerAdapter?.getRegisteredFragment(it)
            if (isFragmentTablet(this)) {
                fragment?.resizeStoryDetailFragment()
            } else {
                if (fragment?.allowBackPressed() == true) {
                    activity?.onBackPressed()
                }
            }
        }
    }

    /**
     * Always returns true, so every menu click counts as handled. The bookmark item only logs the
     * tap.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.articleCommentBtn -> {
                showFacebookComments()
            }

            R.id.articleShareBtn -> {
                shareStory()
            }

            R.id.storyDetailToolbarActionBookmark -> {
                LogEntriesService.instance.logError(getLogTag(),"On Tap","onMenuItemClick.ActionBookmarks")
            }
        }
        return true
    }

    private fun shareStory() {
        view?.findViewById<ViewPager>(ResourceIds.storyViewPager)
            ?.let { viewPager ->
                viewPager.currentItem?.let { currentItem ->
                    val fragment = storyPagerAdapter?.getRegisteredFragment(currentItem)
                    val url = fragment?.currentNewsUrl
                    val storyTitle = fragment?.currentNewsTitle
                    val sectionTitle = fragment?.currentNewsShowInSection
                    val storyId = fragment?.currentNewsID
                    val storyByLine = fragment?.currentNewsByLine

                    val extraInfo = hashMapOf(
                        "appstoryid" to storyId as String,
                        "appcontentsource" to storyByLine as String
                    )

                    // The share runs inside trackDeliberateAction's callback and only when both
                    // the activity and the current page's News exist.
                    activity?.let { activity ->
                        fragment?.currentNews?.let {news ->
                            sharedStoryDetailsViewModel.trackDeliberateAction(news) {
                                AndroidCommons.shareStory(
                                    activity = activity,
                                    text = "$storyTitle\n\n$url",
                                    currentSectionTitle = sectionTitle as String,
                                    storyTitle = storyTitle as String,
                                    params = extraInfo
                                )
                            }
                        }

                    }
                }
            }
    }

    private fun showFacebookComments() {
        activity?.let { activity ->
            view!!.findViewById<ViewPager>(ResourceIds.storyViewPager)
                .let { viewPager ->
                    viewPager.currentItem.let { currentItem ->
                        val fragment = storyPagerAdapter?.getRegisteredFragment(currentItem)
                        if (fragment != null) {
                            fragment.currentNews?.let {news ->
                                sharedStoryDetailsViewModel.trackDeliberateAction(news) {
                                    // appStoryId comes from the companion's currentNewsId, set by
                                    // the page listener, not from this page fragment's own id.
                                    StoryDetailBaseUI.openFacebookComments(
                                        activity = activity,
                                        storyUrl = fragment.currentNewsUrl,
                                        newsSection = news.showsInSection ,
                                        newsTitle = fragment.currentNewsTitle,
                                        appStoryId = currentNewsId ?: "",
                                        appContentSource = StoryDetailBaseUI.byLineText(
                                            news,
                                            this.getString(R.string.image_byline),
                                            this.getString(R.string.image_byline_and)
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
        }

    }

    private fun setupStoryAdapter() {
        // Pages are created with the child fragment manager, so this fragment owns them, and
        // getRegisteredFragment returns null for pages not yet created.
        storyPagerAdapter = StoryPagerAdapter(
            newsWithAdsList = newsList,
            sectionTitle = title,
            fragmentManager = childFragmentManager
        )
        onPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            // Lets the first settled scroll callback (zero offset) fill the companion story fields
            // once. This covers the page shown before any onPageSelected fires.
            var first = true

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (first && positionOffset == 0f && positionOffsetPixels == 0) {
                    val fragment = storyPagerAdapter?.getRegisteredFragment(position)
                    currentNewsId = fragment?.currentNewsId ?: ""
                    currentNewsPubDate = fragment?.currentNewsPubDate ?: ""
                    currentNewsTitle = fragment?.currentNewsTitle ?: ""
                    first = false
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reads from the adapter's own list, which updateNewsList can replace, rather than
                // from the companion list.
                var news = storyPagerAdapter?.newsList?.get(position)
                registerTracking(news)
                storyPagerAdapter?.apply {
                    // Maps the pager index back to a section list index and reports it to the host
                    // so its list can follow the swipe.
                    sectionListPosition = getSectionListIndexByStoryPosition(position)
                    listener?.swipeToSelectStory(sectionListPosition)
                    //track swipe
                    sharedStoryDetailsViewModel.trackPageViewed(news)

                    // Pauses the page left behind, using the old index before
                    // currentStoryPagePosition is overwritten below. Reversing the two steps would
                    // pause the new page.
                    storyPagerAdapter?.getRegisteredFragment(currentStoryPagePosition)?.pauseWebView()

                    // saving the current position
                    currentStoryPagePosition = position

                    updateCurrentStoryView(position)

                    val fragment = storyPagerAdapter?.getRegisteredFragment(position)
                    currentNewsId = fragment?.currentNewsId ?: ""
                    currentNewsPubDate = fragment?.currentNewsPubDate ?: ""
                    currentNewsTitle = fragment?.currentNewsTitle ?: ""
                    // Cleared only after registerTracking has used it, so only the one change that
                    // showNextStory started is labelled as a next-story link.
                    isOpenFromNextStoryFooter = false
                }
            }
        }
        // The listener is attached before the adapter is set, so the scroll callbacks from the
        // first layout already reach it.
        onPageChangeListener?.let {
            view!!.findViewById<ViewPager>(ResourceIds.storyViewPager)
                .addOnPageChangeListener(it)
        }
        view!!.findViewById<ViewPager>(ResourceIds.storyViewPager).adapter = storyPagerAdapter
        var positionOfItemInArray =
            storyPagerAdapter?.getPositionOfStoryByIndexKey(
                sectionListPosition
            )

        // Selecting index 0 on a pager that is already at 0 fires no onPageSelected, so a tapped
        // first story is tracked here explicitly.
        if (positionOfItemInArray == 0 && isItemClicked) {

            sharedStoryDetailsViewModel.trackPageViewed(storyPagerAdapter?.newsList?.get(positionOfItemInArray) as News)
        }

        // without a position, the adapter is left unrefreshed
        view?.findViewById<ViewPager>(ResourceIds.storyViewPager)?.setCurrentItem(positionOfItemInArray ?: return)
        // Only reached when a position was found, because the elvis return above exits first.
        storyPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns without tracking when no page fragment is registered at the position or it has no
     * News. Otherwise it reports to Omniture and PageViewTracker using the application context.
     */
    private fun trackStorySelected(position: Int, navMode: String) {
        val storyFragment = storyPagerAdapter?.getRegisteredFragment(position)
        val news = storyFragment?.currentNews ?: return
        val appContext = PhoenixApplication.appContext
        omnitureService.trackStory(
            context = appContext,
            news = news,
            sectionName = storyFragment.getSectionTitle(),
            navigation = navMode,
            contentSource = storyFragment.currentNewsByLine,
            appDirectConversion = AndroidCommons.getDirectConversion(appContext)
        )
        PageViewTracker.trackStoryView(news, appContext)
    }

    /**
     * Queues the story's byline for Omniture, labelled by how the page was reached, and does
     * nothing for a null item.
     */
    private fun registerTracking(news: News?) {
        news?.let {
            val newsId = news.id.toString()
            val byline = activity?.getActivityByline(news)
            omnitureService.queueStoryByline(
                newsId,
                byline ?: "",
                if (isOpenFromNextStoryFooter) "Link_nextstory" else "Swipe"
            )
        }
    }

    private fun setUpToolbar(title: String) {
        // inflateMenu appends items each time it runs. It runs once per view creation, from
        // onViewCreated.
        view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.inflateMenu(R.menu.story_detail_toolbar_menu)

        // Tablets show an expand icon, because onClick resizes the story there. Phones show a back
        // arrow.
        val navigationIconResourceId = if (isFragmentTablet(this)) {
            R.drawable.icon_expand
        } else {
            R.drawable.arrow_back_black
        }

        view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.setNavigationIcon(navigationIconResourceId)
        view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.setTitle(title)
        view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.setOnMenuItemClickListener(this)

        // Single-story mode replaces the title with an empty one and a back arrow that presses
        // back. Otherwise navigation clicks go to onClick.
        if (StoryDetailViewPagerFragment.isSingleStory){
            view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.setTitle("")
            view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.setNavigationIcon(R.drawable.arrow_back_black)
            view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        } else {
            view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.setNavigationOnClickListener(this)
        }
        view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.visibility = View.VISIBLE
    }

    /**
     * Resolves the page from sectionListPosition, not from the pager's current item. Page 0 is
     * used when no mapping is found, and the result is null when the adapter or the page fragment
     * is missing.
     */
    fun getCurrentNews(): StoryDetailFragment? {
        return storyPagerAdapter?.getRegisteredFragment(
            storyPagerAdapter?.getPositionOfStoryByIndexKey(sectionListPosition) ?: 0
        )
    }

    /**
     * Refreshes the visible page's timestamp first, then asks the adapter to refresh the others it
     * holds.
     */
    fun updateTimestamps() {
        val registeredStoryFragment = storyPagerAdapter?.getRegisteredFragment(
            view!!.findViewById<ViewPager>(ResourceIds.storyViewPager)
                .currentItem
        )
        registeredStoryFragment?.updateTimestamp()

        storyPagerAdapter?.updateTimeStamps()
    }

    /**
     * Before setupStoryAdapter has run, the adapter is null and the new list is dropped.
     */
    fun updateNewsList(updatedList: List<Any>) {
        storyPagerAdapter?.updateNewsList(updatedList)
    }

    private fun updateCurrentStoryView(position: Int) {
        // Clears the previous story's comment badge. The page's own updateFacebookComments call,
        // and any UpdateFacebookComments event it leads to, decides whether the badge comes back.
        view?.findViewById<Toolbar>(ResourceIds.articleHeader)?.getMenu()?.findItem(R.id.articleCommentBtn)?.setActionView(null)

        val fragment = storyPagerAdapter?.getRegisteredFragment(position)
        fragment?.resumeWebView()
        fragment?.updateFacebookComments()
    }
}
