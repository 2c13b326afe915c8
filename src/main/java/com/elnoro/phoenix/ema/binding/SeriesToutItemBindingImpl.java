/*
 * Binds a StoryItem to one series tout row: the selected flag shows or hides a marker view, the
 * subscriber-only flag shows or hides the label, and the read flag picks the title color. setStory
 * sets the story bit and requests a rebind. executeBindings recomputes every view property from
 * the current story whenever either dirty bit is set.
 */
package com.elnoro.phoenix.ema.binding;

import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.util.ui.StoryTextUtilsKt;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;
import com.miamiherald.droid.dolphinsfball.R;

public class SeriesToutItemBindingImpl extends SeriesToutItemBinding  {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // No view ids are mapped, so every view is located without an id entry: slot 0 is the root, 1
    // the marker view, 2 the title and 3 the label.
    sViewsWithIds = null;
  }
  // views
  private final ConstraintLayout rootLayout;
  private final View mboundView1;
  // dirty bits: 0x1 story, 0x2 full rebind
  private long mDirtyFlags = -1L;

  public SeriesToutItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private SeriesToutItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local field count 0 means nothing is observed, so onFieldChange always returns false.
    super(bindingComponent, root, 0
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.mboundView1 = (View) bindings[1];
    this.mboundView1.setTag(null);
    this.subscriberOnlyLabel.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setStory(StoryItem Story) {
    this.mStory = Story;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Property id 4 matches the id that setVariable accepts.
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // 4 is the generated id for the story variable.
    if (variableId == 4) {
      // The cast throws ClassCastException for a value that is not a StoryItem; null is accepted
      // and binds default values.
      setStory((StoryItem) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    // story.read
    boolean storyRead = false;
    // story.selected
    boolean storySelected = false;
    // story.subscriberOnly
    boolean storySubscriberOnly = false;
    // story
    StoryItem story = mStory;
    // StoryTextUtilsKt.getStoryReadColor(story, subscriberOnlyLabel)
    int getStoryReadColorStorySubscriberOnlyLabel = 0;
    // StoryTextUtilsKt.buildSubscriberTitle(story, titleText)
    SpannableString buildSubscriberTitleStoryTitleText = null;
    // storySubscriberOnly ? View.VISIBLE : View.GONE
    int storySubscriberOnlyViewVISIBLEViewGONE = 0;
    // color of storyRead ? R.color.gray : R.color.black
    int storyReadRColorGrayRColorBlack = 0;
    // storySelected ? View.VISIBLE : View.GONE
    int storySelectedViewVISIBLEViewGONE = 0;

    if ((dirtyFlags & 0x3L) != 0) {

                // A null story leaves all three flags false, so the marker and the label are GONE
                // and the title is black; the two StoryTextUtilsKt calls still receive the null
                // story.
                if (story != null) {
                    // read story.subscriberOnly
                    storySubscriberOnly = story.isSubscriberOnly();
                    // read story.read
                    storyRead = story.getRead();
                    // read story.selected
                    storySelected = story.getSelected();
                }
        // Bits 0x4 to 0x80 record which branch each flag took: 0x40 and 0x80 for subscriber-only
        // false and true, 0x10 and 0x20 for read, 0x4 and 0x8 for selected.
        if((dirtyFlags & 0x3L) != 0) {
            if(storySubscriberOnly) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        if((dirtyFlags & 0x3L) != 0) {
            if(storyRead) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
        if((dirtyFlags & 0x3L) != 0) {
            if(storySelected) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }
        getStoryReadColorStorySubscriberOnlyLabel = StoryTextUtilsKt.getStoryReadColor(story, this.subscriberOnlyLabel);
        buildSubscriberTitleStoryTitleText = StoryTextUtilsKt.setSubscriberOnlyTitle(story, this.titleText);
        storySubscriberOnlyViewVISIBLEViewGONE = storySubscriberOnly ? View.VISIBLE : View.GONE;
        // getColorFromResource resolves the color through the title view's context. Worked
        // example: read true, selected false and subscriberOnly true give a gray title, a GONE
        // marker view and a VISIBLE label.
        storyReadRColorGrayRColorBlack = ViewDataBinding.getColorFromResource(this.titleText, storyRead ? R.color.gray : R.color.black);
        storySelectedViewVISIBLEViewGONE = storySelected ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x3L) != 0) {
        this.mboundView1.setVisibility(storySelectedViewVISIBLEViewGONE);
        this.subscriberOnlyLabel.setVisibility(storySubscriberOnlyViewVISIBLEViewGONE);
        // The label color comes from getStoryReadColor, not from the gray or black choice applied
        // to the title.
        this.subscriberOnlyLabel.setTextColor(getStoryReadColorStorySubscriberOnlyLabel);
        // Setting the text through TextViewBindingAdapter lets the adapter skip the update when
        // the text is unchanged.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, buildSubscriberTitleStoryTitleText);
        this.titleText.setTextColor(storyReadRColorGrayRColorBlack);
    }
  }
}
