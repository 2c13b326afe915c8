/*
 * Shows or hides a no-connection banner inside a host activity and passes retries on to that host.
 * The fragment observes the view model's state. A close click hides the banner, and a retry click
 * hides it and calls the host's RetryListener. Each connectivity result either hides the banner
 * and retries automatically, or shows the no-network message. Hosts can also push errors in
 * through onError. The view model's isDismissible flag decides whether a no-network message may
 * appear again: a close click clears it, and onRetry or a non-network error sets it again.
 */
package com.elnoro.phoenix.ema.view.noconnection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException.NoNetworkConnectionException
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.logFragmentError
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class NoConnectionFragment : Fragment() {

    val viewModel : NoConnectionViewModel by viewModel()
    private var retryListener: RetryListener? = null
    private var connectionView: RelativeLayout? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observes with the view's lifecycle as owner, so observation lasts only as long as the
        // fragment's current view.
        viewModel.state.observe(viewLifecycleOwner, Observer { onStateChanged(it) })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement RetryListener, because otherwise this cast throws
        // ClassCastException and attaching fails.
        retryListener = context as RetryListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_no_connection, container, false)
        // Kept so that hide and showMessage can toggle the banner container without looking it up
        // each time.
        connectionView = view.findViewById(ResourceIds.noConnectionView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupClickListeners() {
        // This runs from onViewCreated, so the fragment's view is already set when these lookups
        // happen.
        view!!.findViewById<ImageView>(ResourceIds.noConnectionCloseButton).setOnClickListener {
            viewModel.onCloseClicked()
        }
        view!!.findViewById<ImageView>(ResourceIds.noConnectionRetryButton).setOnClickListener {
            viewModel.onRetryClicked()
        }
    }

    /**
     * Lets the host turn no-network messages back on after the user has closed the banner.
     */
    fun onRetry() {
        viewModel.isDismissible = true
    }

    private fun notifyRetry() {
        hide()
        retryListener?.onRetryButtonClick()
    }

    private fun onStateChanged(state: NoConnectionState?) {
        when (state) {
            is CloseState -> hide()
            is RetryState -> notifyRetry()
            is NetworkAvailability -> onNetworkChanged(state)
            null -> logFragmentError(this, getLogTag(), "data should not be null")
        }
    }

    private fun showMessage(string: String) {
        connectionView?.visibility = View.VISIBLE
        val messageView: TextView = view!!.findViewById<TextView>(ResourceIds.noConnectionTextView)
        // messageId is a resource name, not an id, so it is resolved at runtime to a string
        // resource in the app's package by that name.
        messageView.text = getString(resources.getIdentifier(string, "string", context?.packageName))
    }

    fun hide() {
        connectionView?.visibility = View.GONE
    }

    /**
     * No-network errors show only the close button and leave retrying to the automatic retry in
     * onNetworkChanged, while every other error shows only the retry button.
     */
    private fun updateButtons(e: GenericException) {
        if (e is NoNetworkConnectionException) {
            view?.findViewById<ImageView>(ResourceIds.noConnectionCloseButton)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(ResourceIds.noConnectionRetryButton)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView>(ResourceIds.noConnectionCloseButton)?.visibility = View.GONE
            view?.findViewById<ImageView>(ResourceIds.noConnectionRetryButton)?.visibility = View.VISIBLE
        }
    }

    /**
     * A no-network error is shown only while isDismissible is true, so after a close click it
     * stays hidden. Other errors are shown only when the reporting section is the current tab, and
     * showing one also resets isDismissible to true. For example, section "news" with tab "news"
     * shows the message, while tab "scores" changes only the buttons.
     */
    fun onError(exception: GenericException, currentSectionName: String, currentTab: String) {
        updateButtons(exception)
        if (exception is NoNetworkConnectionException) {
            if (viewModel.isDismissible) {
                showMessage(exception.messageId)
            }
        } else if (currentTab == currentSectionName) {
            viewModel.isDismissible = true
            showMessage(exception.messageId)
        }
    }

    fun onNetworkChanged(data: NetworkAvailability) {
        if (data.connected) {
            viewModel.isConnected = true
            hide()
            // Reconnecting triggers the same host retry that the retry button does.
            retryListener?.onRetryButtonClick()
        } else {
            // The empty section and tab names have no effect, because the no-network branch of
            // onError never reads them.
            onError(NoNetworkConnectionException(), "", "")
            viewModel.isConnected = false
        }
    }

    interface RetryListener {
        fun onRetryButtonClick()
    }

    companion object {

    }
}
