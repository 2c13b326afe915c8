/*
 * Runs the fragment side of the sign-in form. It binds the layout to the SignInViewModel it shares
 * with the activity and applies each emitted state through handleFragmentViewData. It also
 * forwards provider results and dialog answers back to the view model. Facebook results arrive
 * through the CallbackManager, which onActivityResult feeds with every request code that the
 * Google and Twitter branches do not claim.
 */
package com.elnoro.phoenix.ema.view.signin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.binding.SignInBinding
import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The sign-in form. It shares the activity's view model, applies the fragment side of each state
 * and hands the results of the Google (3), Twitter (5) and Facebook sign-ins and of its dialogs to
 * the view model.
 */
class SignInFragment : Fragment(), AlertDialogFragment.OnPositiveButtonClickListener,
    AlertDialogFragment.OnNegativeButtonClickListener, AlertDialogFragment.OnDialogDismissListener {

    /**
     * Shared with the host activity, so both observe the same states and the same sign-in
     * progress.
     */
    private val signInViewModel: SignInViewModel by sharedViewModel()
    /**
     * One manager per fragment instance; it receives only the results that onActivityResult passes
     * to it.
     */
    private val callbackManager = CallbackManager.Factory.create()

    companion object {
        // The flag travels in the arguments, so it survives fragment recreation and reaches start
        // in onCreateView.
        fun newInstance(fromCasp: Boolean) = SignInFragment().apply {
            arguments = Bundle().apply { putBoolean("from_casp_key", fromCasp) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<SignInBinding>(inflater, R.layout.fragment_sign_in, container, false)
        binding.setViewModel(signInViewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        // Observed on the view's lifecycle, so the observer goes away with the view; null states
        // are skipped.
        signInViewModel.viewState.observe(viewLifecycleOwner, Observer {
            it?.let { (state, handler) ->
                handleFragmentViewData(this, state, handler as ViewHandler<SignInViewState>, signInViewModel)
            }
        })
        // Registered every time the view is created. Success hands the access token to the view
        // model, while cancel and error only hide the loader.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = signInViewModel.handleFacebookSignInResult(result.accessToken.token)

            override fun onCancel() = signInViewModel.hideLoading()

            override fun onError(error: FacebookException) = signInViewModel.hideLoading()
        })
        // Missing arguments default to false.
        signInViewModel.start(arguments?.getBoolean("from_casp_key") ?: false)
        return binding.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> signInViewModel.handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
            // A missing verifier extra reaches the view model as null.
            5 -> signInViewModel.handleTwitterSignInResult(data?.getStringExtra("oauth_verifier"))
            else -> callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDialogPositiveButtonClicked(dialog: DialogInterface, requestCode: Int) =
        signInViewModel.onDialogPositiveClick(requireContext(), requestCode)

    /**
     * Unlike the positive path, this call does not pass the request code on.
     */
    override fun onDialogNegativeButtonClicked(dialog: DialogInterface, requestCode: Int) =
        signInViewModel.onDialogNegativeClick(requireContext())

    // A dialog closed without a button counts as its positive answer, so it is not shown again
    override fun onDialogDismissListener(dialog: DialogInterface, requestCode: Int) =
        signInViewModel.onDialogPositiveClick(requireContext(), requestCode)
}
