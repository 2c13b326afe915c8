/*
 * Declares the views and variables shared by purchase-screen bindings. The constructor keeps four
 * of the passed views in public final fields, and the view model and click listener sit in
 * protected fields for a subclass to bind from.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.phoenix.ema.view.signin.purchase.SubscriptionAdapter;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel;

public abstract class AbstractPurchaseBinding extends ViewDataBinding {

    public final TextView captionView;
    public final TextView privacyPolicyView;
    public final RecyclerView plansRecycler;
    public final TextView termsOfUseView;
    // variables
    protected PurchaseViewModel viewModel;
    protected SubscriptionAdapter.ClickListener presenter;

    /**
     * Arguments arrive in the order a subclass casts its mapped view array. Only the caption,
     * privacy-policy, plans list and terms views are stored, so any change to this parameter order
     * must be matched in every subclass call.
     */
    protected AbstractPurchaseBinding(Object bindingComponent, View root, int localFieldCount, TextView captionTextView, TextView captionView, View divider, FrameLayout loadingIndicator, NestedScrollView nestedScrollView, View noConnectionItem, TextView privacyPolicyView, RecyclerView plansRecycler, TextView termsOfUseView, TextView textView4, TextView titleTextView, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.captionView = captionView;
        this.privacyPolicyView = privacyPolicyView;
        this.plansRecycler = plansRecycler;
        this.termsOfUseView = termsOfUseView;
    }

    /**
     * The subclass implementation stores the model, marks it dirty and requests a rebind.
     */
    public abstract void setViewModel(PurchaseViewModel viewModel);

    public PurchaseViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Only stores the listener. Unlike setViewModel, it marks nothing dirty and requests no
     * rebind.
     */
    public void setPresenter(SubscriptionAdapter.ClickListener presenter) {
        this.presenter = presenter;
    }

    public SubscriptionAdapter.ClickListener getPresenter() {
        return presenter;
    }

}
