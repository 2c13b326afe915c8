/*
 * Declares the paywall sign-in companion layout's title text and action button, plus a protected
 * StopPaywallViewModel slot, for a ViewDataBinding subclass that implements setViewModel.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.paywall.StopPaywallViewModel;

public abstract class PaywallSignInCompanionBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button actionButton;

  protected StopPaywallViewModel viewModel;

  /**
   * Of the six views passed in, only titleText and actionButton are stored. The image, header,
   * body and footer views are accepted and dropped.
   */
  protected PaywallSignInCompanionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView checkImageView, TextView headerText, TextView bodyText,
      TextView titleText, Button actionButton, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.actionButton = actionButton;
  }

  public abstract void setViewModel(@Nullable StopPaywallViewModel viewModel);
}
