/*
 * Declares the sign-in layout's view fields, twelve of them stored from sixteen view arguments,
 * and the protected SignInViewModel slot that FragmentSignInBindingImpl fills through
 * setViewModel. That subclass reads typed text through the two input layouts, while the edit texts
 * themselves carry the focus listeners. Every stored view is final and set once here.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel;

public abstract class SignInBinding extends ViewDataBinding {
  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextInputEditText emailInputEditText;

  @NonNull
  public final TextView forgotPasswordText;

  @NonNull
  public final TextView needHelpText;

  @NonNull
  public final TextInputEditText passwordInputEditText;

  @NonNull
  public final TextView retrieveDigitalAccountText;

  @NonNull
  public final Button signInButton;

  /**
   * In FragmentSignInBindingImpl, chipOne triggers onFacebookClick, chipTwo onGoogleClick and
   * chipThree onTwitterClick.
   */
  @NonNull
  public final Chip chipOne;

  @NonNull
  public final Chip chipTwo;

  @NonNull
  public final Chip chipThree;

  @NonNull
  public final TextView signInMsgText;

  /**
   * Written by the subclass's setViewModel. Each handler reads it once per event and does nothing
   * while it is null.
   */
  protected SignInViewModel viewModel;

  /**
   * The print-subscriber layout and label, the toolbar and the social sign-in text are accepted
   * but not kept. A subclass must pass views in this parameter order, which differs from their
   * slot order in the bindings array.
   */
  protected SignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout emailInputLayout, TextInputLayout passwordInputLayout,
      LinearLayout printSubscriberLinearLayout, Toolbar signInToolBar,
      TextInputEditText emailInputEditText, TextView forgotPasswordText, TextView needHelpText,
      TextInputEditText passwordInputEditText, TextView signinPrintSubscriberLbl,
      TextView retrieveDigitalAccountText, Button signInButton, Chip chipOne, Chip chipTwo,
      Chip chipThree, TextView socialSignInTextView, TextView signInMsgText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailInputLayout = emailInputLayout;
    this.passwordInputLayout = passwordInputLayout;
    this.emailInputEditText = emailInputEditText;
    this.forgotPasswordText = forgotPasswordText;
    this.needHelpText = needHelpText;
    this.passwordInputEditText = passwordInputEditText;
    this.retrieveDigitalAccountText = retrieveDigitalAccountText;
    this.signInButton = signInButton;
    this.chipOne = chipOne;
    this.chipTwo = chipTwo;
    this.chipThree = chipThree;
    this.signInMsgText = signInMsgText;
  }

  public abstract void setViewModel(@Nullable SignInViewModel viewModel);
}
