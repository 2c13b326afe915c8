/*
 * Base binding for the onboarding screen: it exposes the welcome view and the included dialog
 * binding, and holds the view model that implementations set and getViewModel returns.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel;

public abstract class OnboardingBinding extends ViewDataBinding {

    protected OnboardingViewModel viewModel;

    public final OnboardingDialogBinding includedLayout;
    public final View welcomeView;

    protected OnboardingBinding(Object bindingComponent, View root, int localFieldCount,
                                OnboardingDialogBinding dialogBinding, View welcomeView) {
        super(bindingComponent, root, localFieldCount);
        includedLayout = dialogBinding;
        // Registering the included binding as contained ties its rebind requests to this binding,
        // so both are executed together.
        setContainedBinding(includedLayout);
        this.welcomeView = welcomeView;
    }

    public abstract void setViewModel(OnboardingViewModel viewModel);

    public OnboardingViewModel getViewModel() {
        return viewModel;
    }

}
