/*
 * Shows a bottom sheet listing the stories of a series, built from a News and a StoryItem list
 * that newInstance stores as serializable arguments. onCreateView binds the view model, the news,
 * the stories and this fragment as handler into the layout. onActivityCreated then adds a divider
 * and a new SeriesToutAdapter to the list. A tap on a row comes back through onStoryClick and goes
 * to the view model with the row's story and the news. On a configuration change, the sheet's side
 * margins and peek height are set again by hand.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.binding.StoryDetailBinding
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class SeriesToutBottomSheetFragment : BottomSheetDialogFragment(), SeriesToutAdapter.ClickListener {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val storyDetailViewModel: StoryDetailViewModel by viewModel()
    /**
     * Both arguments are read lazily on first use, from the bundle that newInstance fills; a
     * missing bundle makes the cast throw.
     */
    private val news by lazy { arguments?.getSerializable(ARG_NEWS) as News }
    private val toutStories by lazy { arguments?.getSerializable(ARG_TOUT_SERIES) as List<StoryItem> }

    private fun setMarginManually() {
        val horizontalMargin = resources.getDimensionPixelSize(com.miamiherald.droid.dolphinsfball.R.dimen.tout_bottom_sheet_horizontal_margin)
        // Looks up the sheet container by the standard design bottom sheet id. If the dialog,
        // window or view is missing, or its params are not CoordinatorLayout ones, nothing
        // changes.
        val parent = dialog?.window?.findViewById<FrameLayout>(com.apptentive.android.sdk.R.id.design_bottom_sheet)
        val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
        // Only the left and right margins change; the top and bottom keep their current values.
        params?.setMargins(horizontalMargin, params.topMargin, horizontalMargin, params.bottomMargin)
    }

    // Landscape gets a fixed peek height, otherwise the sheet picks its own.
    private fun setPeekManually(newConfig: Configuration?) {
        val bottomSheet = dialog?.findViewById<View>(com.apptentive.android.sdk.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // A null configuration takes the automatic peek height, the same as portrait.
            val peekHeight = if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resources.getDimensionPixelSize(com.miamiherald.droid.dolphinsfball.R.dimen.tout_bottom_sheet_peek_height)
            } else {
                BottomSheetBehavior.PEEK_HEIGHT_AUTO
            }
            bottomSheetBehavior.peekHeight = peekHeight
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<RecyclerView>(ResourceIds.storiesToutList).addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        // The adapter gets this fragment as its listener, so row taps arrive at onStoryClick.
        view!!.findViewById<RecyclerView>(ResourceIds.storiesToutList).adapter =  SeriesToutAdapter(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setMarginManually()
        setPeekManually(newConfig)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<StoryDetailBinding>(inflater, R.layout.fragment_series_tout, container, false)
        binding.viewModel = storyDetailViewModel
        binding.news = news
        binding.stories = toutStories
        binding.handler = this
        return binding.root
    }

    override fun onStoryClick(v: View, product: StoryItem) {
        // Only the row's story is passed on, together with the news this sheet was opened for; the
        // tapped view is not used.
        storyDetailViewModel.onSeriesStoryClicked(requireContext(), product.story, news)
    }

    companion object {

        private const val ARG_NEWS = "arg_news"
        private const val ARG_TOUT_SERIES = "arg_tout_series"

        fun newInstance(news: News, toutStories: List<StoryItem>): SeriesToutBottomSheetFragment {
            val fragment = SeriesToutBottomSheetFragment()
            val args = Bundle()
            args.putSerializable(ARG_NEWS, news)
            // The stories are copied into an ArrayList so that they can be stored as a Serializable.
            args.putSerializable(ARG_TOUT_SERIES, ArrayList(toutStories))
            fragment.arguments = args
            return fragment
        }
    }

}
