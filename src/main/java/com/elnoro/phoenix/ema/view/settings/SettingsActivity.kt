/*
 * Hosts the settings screen: the activity sets up the action bar and puts
 * GeneralPreferenceFragment in its content area. The fragment turns preference clicks, activity
 * results, the up button and each resume into calls on a SettingsViewModel. State comes back
 * through the view model's viewStateStream, and the fragment passes each state, with the handler
 * that arrives alongside it, to handleFragmentViewData.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsState
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.miamiherald.droid.dolphinsfball.R

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SettingsActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SettingsActivity::class.java)

        /**
         * CLEAR_TOP together with SINGLE_TOP reuses a SettingsActivity already in the task and
         * clears the screens above it, instead of stacking a second copy.
         */
        fun start(context: Context) {
            val intent = createIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            ContextCompat.startActivity(context, intent, null)
        }
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.settings_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        // After recreation the fragment manager restores the fragment by itself, so it is only
        // added on a fresh start. Adding it here as well would place a second copy in the content
        // view.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(android.R.id.content, GeneralPreferenceFragment())
                    .commit()
        }
    }

    class GeneralPreferenceFragment : PreferenceFragmentCompat() {
        /**
         * Koin's sharedViewModel takes the instance from the hosting activity's scope.
         */
        private val settingsViewModel by sharedViewModel<SettingsViewModel>()

        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            // Each branch compares the clicked preference with the one found under its key. A
            // match triggers a view model action and returns true to mark the click handled; any
            // other click falls through to the default handling.
            when (preference) {
                findPreference<Preference>(getString(R.string.pref_push_alerts)) -> {
                    settingsViewModel.openSystemSettings()
                    return true
                }
                findPreference<Preference>(getString(R.string.pref_email_support)) -> {
                    settingsViewModel.openMessageCenter()
                    return true
                }
                findPreference<Preference>(getString(R.string.pref_create_account)) -> {
                    settingsViewModel.showSignInCreateAccount()
                    return true
                }
                findPreference<Preference>(getString(R.string.pref_sign_in)) -> {
                    settingsViewModel.openSignIn()
                    return true
                }
                findPreference<Preference>(getString(R.string.pref_subscribe)) -> {
                    settingsViewModel.openSubscribe()
                    return true
                }
                findPreference<Preference>(getString(R.string.pref_manage_subscriptions)) -> {
                    settingsViewModel.openManageSubscriptions()
                    return true
                }
                findPreference<Preference>(getString(R.string.pref_sign_out)) -> {
                    settingsViewModel.signOut()
                    return true
                }
                findPreference<Preference>(getString(R.string.pref_qa_environment)) -> {
                    // The preference under this key must be a SwitchPreference for the cast to
                    // succeed. Its checked state is passed on as the QA environment flag.
                    settingsViewModel.setQaEnvironment((preference as SwitchPreference).isChecked)
                    return true
                }

            }
            return super.onPreferenceTreeClick(preference)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Code 100 only refreshes the push notification state. Code 1000 reads the user name
            // and the digital access name and expiration from the extras, and only when the result
            // is RESULT_OK with data. Any other code is ignored.
            when (requestCode) {
                100 -> settingsViewModel.refreshPushNotificationsState()
                1000 -> {
                    if (resultCode == Activity.RESULT_OK && null != data) {
                        var userName: String = data.getStringExtra("key_user_name")
                        var digitalAccessName: String = data.getStringExtra("key_digital_access_name")
                        var digitalAccessExpiration: String = data.getStringExtra("key_digital_access_expiration")
                        settingsViewModel.showSuccessfulSignin(userName, digitalAccessName,digitalAccessExpiration)
                    }
                }
            }
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            when(item.itemId){
                // This callback reaches the fragment only because onCreatePreferences calls
                // setHasOptionsMenu(true). The up arrow enabled in setupActionBar arrives here as
                // android.R.id.home.
                android.R.id.home -> {
                    settingsViewModel.finishActivity()
                    return true
                }
            }
            return super.onOptionsItemSelected(item)
        }

        override fun onResume() {
            super.onResume()
            // Runs on every resume, so the view is set up again after returning from any screen
            // opened from here.
            settingsViewModel.setupSettingsView()
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setHasOptionsMenu(true)
            // With the fragment as lifecycle owner, states arrive only while it is started. Each
            // emission is split into a state and a handler, and the handler gets an unchecked cast
            // to ViewHandler<SettingsState>.
            settingsViewModel.viewStateStream.observe(this, Observer { (viewState,handler)->
                @Suppress("UNCHECKED_CAST")
                (handleFragmentViewData(this, viewState, handler as ViewHandler<SettingsState>, settingsViewModel))
            })
        }

        companion object
    }

}
