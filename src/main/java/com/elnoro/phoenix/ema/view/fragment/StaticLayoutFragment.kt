/*
 * Shows one fixed layout, chosen by a layout resource id, under a toolbar whose title comes from
 * the arguments that getInstance stores. The inflated view is kept in viewSaved and returned again
 * when the view is recreated. A tap on the navigation icon asks the host, which must implement
 * StoryDetailFragmentActions, to resize the story detail area, passing no fragment.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment.StoryDetailFragmentActions
import com.miamiherald.droid.dolphinsfball.R

class StaticLayoutFragment : Fragment(), View.OnClickListener {

    private var viewSaved: View? = null
    private var actions: StoryDetailFragmentActions? = null

    private fun setupToolBar(title: String) {
        view!!.findViewById<Toolbar>(ResourceIds.storyDetailFragmentToolbar).setNavigationIcon(R.drawable.icon_expand)
        view!!.findViewById<Toolbar>(ResourceIds.storyDetailFragmentToolbar).title = title
        view!!.findViewById<Toolbar>(ResourceIds.storyDetailFragmentToolbar).setNavigationOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host does not implement the interface, so the failure shows at
        // attach time and not on the first click.
        actions = context as StoryDetailFragmentActions
    }

    override fun onClick(view: View) {
        actions?.resizeStoryDetailFragment(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewSaved == null) {
            this.arguments?.let {
                // Without arguments nothing is inflated, null is returned and no view is created.
                viewSaved = inflater.inflate(it.getInt(LAYOUT_ID), container, false)
            }
        }
        return viewSaved
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.arguments?.let {
            // A missing title becomes an empty toolbar title.
            setupToolBar(it.getString(TITLE) ?: "")
        }
    }

    companion object {
        private var LAYOUT_ID = "LAYOUT_ID"
        private var TITLE = "TITLE"

        fun getInstance(@LayoutRes layoutId: Int, title: String): StaticLayoutFragment {
            val fragment = StaticLayoutFragment()
            val bundle = Bundle()
            bundle.putInt(LAYOUT_ID, layoutId)
            bundle.putString(TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
