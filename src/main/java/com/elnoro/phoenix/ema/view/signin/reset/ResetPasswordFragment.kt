/*
 * Shows the reset-password screen inside ResetPasswordActivity and shares that activity's view
 * model. It inflates a data-bound layout bound to the view model and installs its toolbar as the
 * activity's action bar. It passes each emitted state-and-handler pair to handleFragmentViewData,
 * with itself as host. The toolbar home item cancels the reset, and the alert dialog with request
 * code 2 routes both its positive button and its dismissal back to the view model.
 */
package com.elnoro.phoenix.ema.view.signin.reset

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Option
import com.elnoro.phoenix.ema.binding.FragmentResetPasswordBinding
import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.util.fp.optional.ifThen
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewState
import com.miamiherald.droid.dolphinsfball.R
import kotlinx.android.synthetic.main.fragment_reset_password.*
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class ResetPasswordFragment : Fragment(), AlertDialogFragment.OnPositiveButtonClickListener,
    AlertDialogFragment.OnDialogDismissListener {

    private val resetPasswordViewModel: ResetPasswordViewModel by lazy {
        getSharedViewModel<ResetPasswordViewModel>()
    }

    companion object {
        fun newInstance() = ResetPasswordFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; otherwise
        // the option is empty and nothing is set.
        Option.ifThen({ activity is AppCompatActivity }, { activity as AppCompatActivity }).map { activity ->
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil
            .inflate<FragmentResetPasswordBinding>(inflater, R.layout.fragment_reset_password, container, false)
        // Gives the layout's binding expressions the same shared view model instance.
        binding.setViewModel(resetPasswordViewModel)

        // Observes with the view's lifecycle as owner, so a recreated view gets a single observer.
        resetPasswordViewModel.viewState.observe(viewLifecycleOwner, Observer {
            // Null emissions are skipped; the pair's handler is cast, unchecked, to the
            // reset-password state type.
            it?.let { viewStateAndHandler ->
                handleFragmentViewData(
                    this,
                    viewStateAndHandler.first,
                    viewStateAndHandler.second as ViewHandler<ResetPasswordViewState>,
                    resetPasswordViewModel
                )
            }
        })
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        // The home arrow cancels the reset through the view model instead of navigating up;
        // returning true marks the item as handled.
        android.R.id.home -> {
            resetPasswordViewModel.cancelResetPassword()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDialogPositiveButtonClicked(dialog: DialogInterface, requestCode: Int) {
        // Only request code 2 is acted on; positive clicks from any other dialog are ignored.
        if (requestCode == 2) {
            resetPasswordViewModel.returnToSignIn()
        }
    }

    override fun onDialogDismissListener(dialog: DialogInterface, requestCode: Int) {
        // Dismissal for the same request code is reported separately from the positive click, so
        // both callbacks can fire for one dialog.
        if (requestCode == 2) {
            resetPasswordViewModel.onMessageSentDismissed()
        }
    }
}
