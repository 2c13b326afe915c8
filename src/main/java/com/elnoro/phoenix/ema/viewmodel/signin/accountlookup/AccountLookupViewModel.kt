/*
 * Drives the account lookup screen by publishing a pair of view state and AccountLookupHandlers
 * through LiveData. Each action copies the current state with one or two fields changed and
 * assigns the result back, so fields it does not touch keep their earlier values. close and cancel
 * both set shouldBeClosed, and dismissEmailClient sets the email-client flag to false.
 * sendSupportEmail asks SubscriptionConfigService for the config and, when it has a customer
 * service email, requests the email client with that address; otherwise it only logs. The
 * request's subscription is kept in a CompositeDisposable that onCleared disposes.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.some
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.ERROR
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.EVENT
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.accountlookup.handlers.AccountLookupHandlers
import io.reactivex.disposables.CompositeDisposable

class AccountLookupViewModel(
    private val subscriptionService: SubscriptionConfigService, application: Application
) : BaseViewModel(application) {

    private val viewState = MutableLiveData<Pair<AccountLookupViewState, ViewHandler<*>>>()
    private val disposables = CompositeDisposable()
    /**
     * Until something is assigned, this falls back to a default state with every field None, so
     * the first action starts from an empty state.
     */
    private val currentViewState: AccountLookupViewState
        get() = viewState.value?.first ?: AccountLookupViewState()

    override fun onCleared() {
        // Disposing here stops a pending config request from calling back into this ViewModel
        // after it is cleared.
        disposables.dispose()
        super.onCleared()
    }

    fun getViewState(): LiveData<Pair<AccountLookupViewState, ViewHandler<*>>> { return viewState }

    fun close() {
        viewState.value = currentViewState.copy(shouldBeClosed = true.some()) to AccountLookupHandlers
    }

    fun dismissEmailClient() {
        // This gives Some(false) rather than None, and the stored form data is left as it was.
        viewState.value = currentViewState.copy(shouldOpenEmailClient = false.some()) to AccountLookupHandlers
    }

    fun cancel() {
        viewState.value = currentViewState.copy(shouldBeClosed = true.some()) to AccountLookupHandlers
    }

    /**
     * The config is loaded on the io scheduler; the result is handled on trampoline, so
     * viewState.value is assigned on the main thread.
     */
    fun sendSupportEmail() {
        disposables.add(subscriptionService.getSubscriptionConfig()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ config ->
                val customerServiceEmail = config.flatMap { it.customerServiceEmail }
                when (customerServiceEmail) {
                    is Some -> openEmailClient(customerServiceEmail)
                    // A missing address is only logged; the view state does not change, so the
                    // screen gets no signal.
                    None -> LogEntriesService.instance.logEvent(
                        this.getLogTag(),
                        EVENT to "Failure to Send Email Click",
                        ERROR to "Customer service email shouldn't be null"
                    )
                }
            }, { throwable ->
                LogEntriesService.instance.logEvent(this.getLogTag(),
                    EVENT to "Failure to Retrieve Subscription Config",
                    ERROR to throwable.toString())
            }))
    }

    private fun openEmailClient(emailAddress: Option<String>) {
        // Both fields change in a single assignment, so observers see the flag and the address
        // together.
        viewState.value = currentViewState.copy(
            shouldOpenEmailClient = true.some(),
            accountLookupFormData = AccountLookupFormData(emailAddress).some()
        ) to AccountLookupHandlers
    }
}
