/*
 * Holds the reset-password layout's submit button, its email field layout and a protected
 * view-model slot for a ViewDataBinding subclass. The subclass maps the views and implements
 * setViewModel. In this document that subclass is FragmentResetPasswordBindingImpl, whose click
 * handler reads the typed email through emailInputLayout.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel;

public abstract class FragmentResetPasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextInputLayout emailInputLayout;

  protected ResetPasswordViewModel viewModel;

  /**
   * Only submitButton and emailInputLayout become fields. The edit text, both text views and the
   * toolbar are accepted but not stored.
   */
  protected FragmentResetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button submitButton, TextInputEditText emailInputEditText,
      TextInputLayout emailInputLayout, TextView textView, TextView textView2, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.emailInputLayout = emailInputLayout;
  }

  public abstract void setViewModel(@Nullable ResetPasswordViewModel viewModel);
}
