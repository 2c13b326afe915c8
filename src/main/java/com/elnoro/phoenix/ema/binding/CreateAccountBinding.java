/*
 * Base binding for the create-account screen. The constructor receives the layout's views and
 * exposes the terms checkbox, the continue button and the title, message and error text views as
 * public fields. The view model sits in a protected field that implementations fill through
 * setViewModel.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel;

public abstract class CreateAccountBinding extends ViewDataBinding {

    public final CheckBox termsCheckBox;
    public final Button continueButton;

    public final TextView titleTextView;
    public final TextView messageTextView;
    public final TextView errorTextView;

    protected CreateAccountViewModel viewModel;

    /**
     * Parameters map to fields by position: checkBox to termsCheckBox, titleTxView to
     * titleTextView, messageTxtView to messageTextView and errorTxtView to errorTextView.
     */
    protected CreateAccountBinding(Object bindingComponent, View root, int localFieldCount,
                                   CheckBox checkBox,
                                   Button continueButton, TextView titleTxView, TextView messageTxtView,
                                   NestedScrollView scrollView, LinearLayout layout,
                                   TextView errorTxtView, TextView detailTxtView, Toolbar toolbar
    ) {
        super(bindingComponent, root, localFieldCount);
        termsCheckBox = checkBox;
        this.continueButton = continueButton;
        titleTextView = titleTxView;
        messageTextView = messageTxtView;
        errorTextView = errorTxtView;
    }

    public abstract void setViewModel(CreateAccountViewModel viewModel);

}
