/*
 * Abstract base binding for series_tout_item. It exposes the subscriber-only label and title views
 * and the StoryItem variable, and provides inflate helpers that create the layout through the data
 * binding runtime.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.view.fragment.StoryItem;
import com.miamiherald.droid.dolphinsfball.R;

public abstract class SeriesToutItemBinding extends ViewDataBinding {
  public final TextView subscriberOnlyLabel;

  public final TextView titleText;

  protected StoryItem mStory;

  protected SeriesToutItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView subscriberOnlyLabel, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subscriberOnlyLabel = subscriberOnlyLabel;
    this.titleText = titleText;
  }

  public abstract void setStory(StoryItem story);

  public StoryItem getStory() {
    return mStory;
  }

  public static SeriesToutItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, which is null unless the app set one.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SeriesToutItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates series_tout_item by resource id and casts the resulting binding; attachToRoot
    // decides whether the inflated view is added to root.
    return (SeriesToutItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.series_tout_item, root, attachToRoot, component);
  }
}
