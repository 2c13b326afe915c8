package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import com.elnoro.phoenix.ema.view.handler.ViewHandler

/**
 * A view state with the handler that applies it, as the account lookup view model emits them.
 */
typealias AccountLookupViewStateAndHandler<T> = Pair<T, ViewHandler<*>>
