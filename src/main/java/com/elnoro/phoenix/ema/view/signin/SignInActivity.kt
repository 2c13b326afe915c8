/*
 * Hosts the sign-in screen. It places a SignInFragment in the container, forwarding the flag
 * passed through createIntent, and observes the view model's state, handing each state and its
 * handler to handleActivityViewData.
 */
package com.elnoro.phoenix.ema.view.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.util.common.handleActivityViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignInActivity : AppCompatActivity() {

    private val signInViewModel: SignInViewModel by viewModel()

    companion object {
        fun createIntent(context: Context, fromCasp: Boolean = false): Intent {
            val intent = Intent(context, SignInActivity::class.java)
            // onCreate reads this same key back and falls back to false when the extra is absent.
            intent.putExtra("from_casp_key", fromCasp)
            return intent
        }
    }

    override fun onBackPressed() {
        signInViewModel.onBackPressed()
        // The view model is told first, because super may finish the activity.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // After recreation the fragment manager restores the fragment by itself, so adding it only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    SignInFragment.newInstance(intent.getBooleanExtra("from_casp_key", false))
                ).commit()
        }
        signInViewModel.viewState.observe(this, Observer<Pair<SignInViewState, ViewHandler<*>>>{
            it?.let { value -> handleActivityViewData(this, value.first, value.second as ViewHandler<SignInViewState>, signInViewModel) }
        })
    }
}
