/*
 * Hosts the create-account form. The activity places CreateAccountFragment in the content view,
 * and both share one CreateAccountViewModel. The fragment binds the view model, passes each
 * dialogData pair of state and handler to handleFragmentViewData, and starts loading. Request code
 * 1 hands the Google sign-in result to the view model. Request code 2 with RESULT_OK ends the
 * activity with that result. Back shows the opt-out dialog instead of closing.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.binding.CreateAccountBinding
import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewState
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Creates an account with Google for the purchase made on this device and links the two. The
 * form is its fragment; leaving early asks whether to sync now or later.
 */
class CreateAccountActivity : AppCompatActivity() {

    /**
     * This instance is scoped to the activity. The fragment's sharedViewModel returns this same
     * instance.
     */
    private val createAccountViewModel: CreateAccountViewModel by viewModel()

    companion object {
        fun createIntent(context: Context) = Intent(context, CreateAccountActivity::class.java)

        fun start(context: Context) = context.startActivity(createIntent(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, CreateAccountFragment()).commit()
        }
    }

    /**
     * super is not called, so back never finishes the activity directly. Leaving goes through the
     * opt-out dialog.
     */
    override fun onBackPressed() = createAccountViewModel.showOptOutDialog()
}

/**
 * The create-account form, bound to the activity's view model. It hands on the Google sign-in
 * result (1); a sign-in made instead (2) ends the screen with that result.
 */
class CreateAccountFragment : Fragment() {

    private val createAccountViewModel: CreateAccountViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<CreateAccountBinding>(inflater, R.layout.fragment_create_account, container, false)
        binding.setViewModel(createAccountViewModel)
        // Setting a lifecycle owner lets LiveData expressions in the layout update the views.
        binding.lifecycleOwner = viewLifecycleOwner
        createAccountViewModel.dialogData.observe(this, Observer {
            // A null value is ignored. Otherwise the pair is split into the state and its handler.
            it?.let { (state, handler) ->
                handleFragmentViewData(this, state, handler as ViewHandler<CreateAccountViewState>, createAccountViewModel)
            }
        })
        // This runs on every view creation, after the observer has been registered.
        createAccountViewModel.loadData()
        return binding.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The returned task is handed on for any result code. A cancelled or failed sign-in
            // shows up as a failed task.
            1 -> createAccountViewModel.handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
            // A request code 2 result other than RESULT_OK leaves the screen open.
            2 -> if (resultCode == Activity.RESULT_OK) requireActivity().run {
                setResult(resultCode, data)
                finish()
            }
        }
    }
}
