/*
 * Abstract base binding for subscription_item. It exposes the title, price and purchase button
 * views and holds three layout variables: a product pair plus separate price and description
 * strings, with getters and inflate helpers.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.SkuDetails;
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product;
import com.miamiherald.droid.dolphinsfball.R;

import kotlin.Pair;

/**
 * Binding for subscription_item, pairing a Product with its SkuDetails alongside its price and
 * description text.
 */
public abstract class SubscriptionItemBinding extends ViewDataBinding {
  public final TextView titleView;

  public final Button purchaseButton;

  public final TextView priceView;

  /**
   * Pair of the configured product and its SkuDetails; the layout reads both parts from this single
   * variable.
   */
  protected Pair<Product, SkuDetails> mSubscriptionProduct;

  /**
   * Stored separately from the pair; null until a subclass setter stores a value.
   */
  protected String mPriceText;

  protected String mDescriptionText;

  protected SubscriptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleView, Button purchaseButton, TextView priceView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.purchaseButton = purchaseButton;
    this.priceView = priceView;
  }

  public abstract void setSubscriptionProduct(Pair<Product, SkuDetails> subscriptionProduct);

  public abstract void setPriceText(String priceText);

  public abstract void setDescriptionText(String descriptionText);

  /**
   * Getters return the stored field as it is, without triggering a rebind.
   */
  public Pair<Product, SkuDetails> getSubscriptionProduct() {
    return mSubscriptionProduct;
  }

  public String getPriceText() {
    return mPriceText;
  }

  public String getDescriptionText() {
    return mDescriptionText;
  }

  public static SubscriptionItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, which is null unless the app installed one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscriptionItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates subscription_item by resource id; the layout mapper builds
    // SubscriptionItemBindingImpl only for the layout/subscription_item_0 root tag and throws for
    // any other tag.
    return (SubscriptionItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.subscription_item, root, attachToRoot, component);
  }
}
