/*
 * Keeps the signed-in user's session in the "signin" shared preferences, with ids, session,
 * credentials and tokens encrypted through CipherHelper, and holds the active user in memory.
 * logInUser sets the in-memory user and stores the digital access fields, while setSessionData
 * writes the encrypted ids, names and provider-specific secrets. observeUser returns the in-memory
 * user, or rebuilds one by decrypting and pairing the stored values when none is held. Logging out
 * picks a sign-out path by provider, and every path that signs out ends in clearing the in-memory
 * user and the sign-in preferences. The "signInFirstTime" flag is set by refreshSession, read by
 * isLoggedIn, and left untouched by sign-out.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import android.content.SharedPreferences
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.elnoro.phoenix.ema.domain.mpp.AccountSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.Active
import com.elnoro.phoenix.ema.domain.mpp.DefaultSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.RecurringPaymentInfo
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.koin.core.KoinComponent

class UserService(
        private val context: Context,
        private val googleSignInHelper: GoogleSignInHelper,
        private val cipherHelper: CipherHelper
) : KoinComponent, UserSessionService {

    /**
     * Empty until logInUser runs and again after defaultSignOut; a user rebuilt from preferences
     * is not kept here, so each observeUser while empty decrypts again.
     */
    private var currentUser: Option<User> = Option.empty()

    private fun loadStoredUser(): Option<User> {
        val prefs = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
        // No stored session means no user; setSessionData writes the session and the user id in
        // one edit, so a stored session implies a stored user id on the next line.
        val sessionKey = prefs.getString("mpp_session", null) ?: return Option.empty()

        val session = cipherHelper.decrypt(sessionKey)
        val account = cipherHelper.decrypt(prefs.getString("mpp_user_id", null)!!)

        // zipWith pairs the decrypted session with the decrypted account id; blockingSingle blocks
        // the calling thread and expects exactly one pair.
        return session.zipWith(account, SessionPairCombiner)
                .map(PrefsUserMapper(prefs))
                .blockingSingle()
    }

    private class PrefsUserMapper(private val prefs: SharedPreferences)
        : Function<Pair<String, String>, Option<User>> {

        /**
         * Receives the pair as (session, account id) from SessionPairCombiner and reads the
         * remaining user fields straight from preferences.
         */
        override fun apply(it: Pair<String, String>): Option<User> {
            val firstName = prefs.getString("mpp_first_name", null)
            val lastName = prefs.getString("mpp_last_name", null)
            val daName = prefs.getString("mpp_digital_access_title", null)
            val daDate = prefs.getString("mpp_digital_access_expiration", null)

            // Both branches return Left: with no stored title it holds an empty list, otherwise
            // one Subscription built from the stored title and expiry.
            val digitalAccess =
                when (daName) {
                    null -> Either.left(emptyList<Subscription>())
                    else -> {
                        val subscriptionInfo = DefaultSubscriptionInfo(subscriptionTitle = daName.toOption())
                        // The recurring status is always restored as "active"; it is not read from
                        // preferences.
                        val recurring = RecurringPaymentInfo(Active("active"))
                        // A missing stored expiry becomes None while the title is still kept.
                        val accountInfo = AccountSubscriptionInfo(daDate.toOption(),
                                recurringPaymentInfo = recurring.toOption())

                        Either.left(listOf(
                            Subscription(
                                    accountSubscriptionInfo = accountInfo.toOption(),
                                    defaultSubscriptionInfo = subscriptionInfo.toOption())
                        ))
                    }
                }

            // The session goes in the first position and the account id in the fifth; the fourth
            // argument is always None when restoring from preferences.
            return User(it.first, firstName.toOption(), lastName.toOption(), None, it.second, digitalAccess)
                    .toOption()
        }
    }

    private object SessionPairCombiner : BiFunction<String, String, Pair<String, String>> {
        /**
         * Pairs its arguments in order; in loadStoredUser that order is (session, account id).
         */
        override fun apply(t1: String, t2: String): Pair<String, String> = Pair(t1, t2)
    }

    private object AccountSessionPairCombiner : BiFunction<String, String, Pair<String, String>> {
        /**
         * Same pairing as SessionPairCombiner, used by setSessionData where the first element is
         * the encrypted account id and the second the encrypted session.
         */
        override fun apply(t1: String, t2: String): Pair<String, String> = Pair(t1, t2)
    }

    override fun clearSession() {

        // The Google sign-out and the local clearing run only once getClient emits a client.
        googleSignInHelper.getClient().subscribe(Consumer<GoogleSignInClient> {
            it.signOut()
            defaultSignOut()
        })
    }

    override fun observeUser(): Flowable<Option<User>> {
        // fromCallable defers the check to each subscription, so a stream subscribed after login
        // or logout sees the state at that time.
        return Flowable.fromCallable {
            if (currentUser == None) loadStoredUser() else currentUser
        }
    }

    /**
     * Returns the stored provider name.
     */
    override fun getSessionProvider(): Option<String> {
        // An absent "provider" key gives None; MPP sessions store the literal "mpp" rather than an
        // enum name.
        return readProviderPref().toOption()
    }

    override fun logInUser(user: User) {
        // Only the digital access fields are persisted here; ids, session and names come from
        // setSessionData.
        saveDigitalAccessInfoUser(user)
        currentUser = user.toOption()
    }

    override fun logOutUser(provider: Option<Provider>) {
        // An explicit provider wins over the stored one; for example, Option.empty() with
        // "FACEBOOK" stored logs out of Facebook.
        val type = provider
                .map { it.name }
                .getOrElse{ readProviderPref() }

        when (type) {
            // With no provider given and none stored, nothing is cleared and currentUser stays as
            // it is; "mpp" and Twitter sessions fall to the default branch.
            null -> Unit
            Provider.GOOGLE.name -> clearSession()
            Provider.FACEBOOK.name -> logOutFacebook()
            else -> defaultSignOut()
        }
    }

    override fun setSessionData(dataBundle: DataBundle) {

        val editor = context.getSharedPreferences("signin", Context.MODE_PRIVATE).edit()

        // Both values are encrypted and then joined by zip, so nothing is written until both
        // encryptions emit.
        val idFlowable = cipherHelper.encrypt(dataBundle.user.accountReference)
        val sessionFlowable = cipherHelper.encrypt(dataBundle.user.sessionId)

        Flowable.zip(idFlowable, sessionFlowable, AccountSessionPairCombiner)
                .map {
                    // The encrypted account reference goes under "mpp_user_id" and the encrypted
                    // session under "mpp_session", matching the keys loadStoredUser decrypts.
                    editor.putString("mpp_user_id", it.first)
                    editor.putString("mpp_session", it.second)

                    // Missing names are stored as empty strings, so a restored user gets Some("")
                    // rather than None.
                    editor.putString("mpp_first_name",
                            dataBundle.user.firstName.getOrElse { "" })
                    editor.putString("mpp_last_name",
                            dataBundle.user.lastName.getOrElse { "" })

                    when (dataBundle) {
                        is MppDataBundle -> {
                            // MPP is recorded as the literal "mpp" while the social providers use
                            // their enum names, which logOutUser matches against.
                            editor.putString("provider", "mpp")
                            // Email and password are encrypted synchronously inside map with
                            // blockingSingle, each expected to emit exactly once.
                            editor.putString("user_e",
                                    cipherHelper.encrypt(dataBundle.email).blockingSingle())
                            editor.putString("user_p",
                                    cipherHelper.encrypt(dataBundle.password).blockingSingle())
                        }
                        is FacebookDataBundle -> {
                            editor.putString("provider", Provider.FACEBOOK.name)
                            editor.putString("social_token",
                                    cipherHelper.encrypt(dataBundle.accessToken).blockingSingle())
                        }
                        is GoogleDataBundle -> editor.putString("provider", Provider.GOOGLE.name)
                        is TwitterDataBundle -> {
                            // Twitter needs both the token and its secret, so both are encrypted
                            // and stored; Google stores only the provider name.
                            editor.putString("provider", Provider.TWITTER.name)
                            editor.putString("social_token",
                                    cipherHelper.encrypt(dataBundle.accessToken).blockingSingle())
                            editor.putString("social_token_secret",
                                    cipherHelper.encrypt(dataBundle.secret).blockingSingle())
                        }
                    }
                    // All writes of this session go out in one apply, so the stored keys change
                    // together.
                    editor.apply()
                }
                .subscribe()
    }

    override fun isLoggedIn(): Boolean {
        // Stays false until refreshSession has run once; no sign-out path resets it.
        return context.getSharedPreferences("signin", Context.MODE_PRIVATE)
                .getBoolean("signInFirstTime", false)
    }

    override fun refreshSession() {
        val editor = context.getSharedPreferences("signin", Context.MODE_PRIVATE).edit()

        editor.putBoolean("signInFirstTime", true)
        editor.apply()
    }

    /**
     * Absent values remove any earlier stored title or expiry, so a user without digital access is
     * never restored with another's.
     */
    private fun saveDigitalAccessInfoUser(user: User) {

        val name = user.digitalAccessName
        val date = user.digitalAccessExpiration
        val editor = context.getSharedPreferences("signin", Context.MODE_PRIVATE).edit()

        editor.putString("mpp_digital_access_title", name.orNull())
        // orNull turns None into null, which clears the stored value.
        editor.putString("mpp_digital_access_expiration", date.orNull())

        editor.apply()
    }

    private fun readProviderPref(): String? {
        val prefs = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
        // Returns null when no provider has been stored or after sign-out cleared it.
        return prefs.getString("provider", null)
    }

    private fun defaultSignOut() {
        // The in-memory user is cleared before the preferences, so observeUser then falls back to
        // storage that no longer holds a session.
        currentUser = Option.empty()
        clearSignInPrefs()
    }

    /**
     * Digital access entries and "signInFirstTime" are left in place; the provider, ids, session,
     * names, credentials and social tokens are removed.
     */
    private fun clearSignInPrefs() {
        val editor = context.getSharedPreferences("signin", Context.MODE_PRIVATE).edit()
        editor.remove("provider")
        editor.remove("mpp_user_id")
        editor.remove("mpp_session")
        editor.remove("mpp_first_name")
        editor.remove("mpp_last_name")
        editor.remove("user_e")
        editor.remove("user_p")
        editor.remove("social_token")
        editor.remove("social_token_secret")

        editor.apply()
    }

    private fun logOutFacebook() {
        // The Facebook SDK logout runs first, then the same local clearing as every other
        // provider.
        LoginManager.getInstance().logOut()
        defaultSignOut()
    }
}
