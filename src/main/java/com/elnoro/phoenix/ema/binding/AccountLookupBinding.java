/*
 * Base binding for the account-lookup screen: it holds the layout's root, exposes the continue
 * button, and keeps the view model that an implementation assigns through setViewModel so that
 * click handling can read it later.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel;

public abstract class AccountLookupBinding extends ViewDataBinding {

    public final Button continueButton;

    protected AccountLookupViewModel viewModel;

    protected AccountLookupBinding(Object bindingComponent, View root, int localFieldCount,
                                   Button continueButton, View divider, TextView instructionsTextView,
                                   TextView labelTextView, TextView messageTextView,
                                   TextView questionTextView, Toolbar toolbar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.continueButton = continueButton;
    }

    /**
     * Implementations store the model in viewModel, mark it dirty and request a rebind.
     */
    public abstract void setViewModel(AccountLookupViewModel viewModel);

}
