/*
 * Abstract data-binding holder shared by the paywall sign-in layouts. It exposes the message text
 * view and the sign-in button, and keeps a StopPaywallViewModel that subclasses set and
 * getViewModel returns.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.paywall.StopPaywallViewModel;

public abstract class PaywallSignInBinding extends ViewDataBinding {
  public final TextView messageTextView;

  public final Button signInButton;

  protected StopPaywallViewModel mViewModel;

  /**
   * Of the six views passed in, only messageTextView and signInButton are kept as fields.
   */
  protected PaywallSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, TextView message, TextView signInButtonCompanion,
      TextView messageTextView, Button signInButton, TextView unlimitedAccessLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messageTextView = messageTextView;
    this.signInButton = signInButton;
  }

  public abstract void setViewModel(StopPaywallViewModel viewModel);

  public StopPaywallViewModel getViewModel() {
    return mViewModel;
  }
}
