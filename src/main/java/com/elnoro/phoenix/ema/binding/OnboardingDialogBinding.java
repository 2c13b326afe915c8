/*
 * Abstract data-binding holder for the onboarding dialog layout. It exposes the action button,
 * skip text and description text views as public fields, and keeps the OnboardingViewModel in
 * mViewModel, which subclasses set through setViewModel.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel;

public abstract class OnboardingDialogBinding extends ViewDataBinding {
  public final Button actionButton;

  public final TextView skipTextView;

  public final TextView descriptionTextView;

  protected OnboardingViewModel mViewModel;

  /**
   * Six views come in from the subclass, but only three are kept as fields; the icon and title
   * views are received and not stored.
   */
  protected OnboardingDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView descriptionTextView, ImageView marketBlueIconImageView, Button actionButton,
      TextView skipTextView, TextView titleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.skipTextView = skipTextView;
    this.descriptionTextView = descriptionTextView;
  }

  public abstract void setViewModel(OnboardingViewModel viewModel);
}
