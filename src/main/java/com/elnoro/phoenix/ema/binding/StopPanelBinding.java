/*
 * Binds a stop panel that shows a message with a sign-in link and an action button, driven by a
 * text variable and a PaywallViewModel. Setting either variable marks a dirty bit and requests a
 * rebind. executeBindings formats the message from the text and attaches the link, while the two
 * click callbacks call whichever view model is held at click time. No LiveData or observable field
 * is watched, so updates arrive only through the setters.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.R;
import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.elnoro.phoenix.ema.viewmodel.paywall.PaywallViewModel;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;

public class StopPanelBinding extends AbstractStopPanelBinding implements ClickCallback.ClickCallbackListener {

  private static final ViewDataBinding.IncludedLayouts includes = null;
  /**
   * Holds slots 3 to 5 for views found by id; slots 0 to 2 are read directly, six in all. R here
   * is the Material library's class, so R.id.message resolves there, while the other ids name the
   * app's R in full.
   */
  private static final SparseIntArray sViewsWithIds;
  // views
  private final ConstraintLayout rootLayout;
  // listeners
  private final View.OnClickListener actionClickListener;
  private final View.OnClickListener signInClickListener;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.message, 3);
    sViewsWithIds.put(com.miamiherald.droid.dolphinsfball.R.id.imageView, 4);
    sViewsWithIds.put(com.miamiherald.droid.dolphinsfball.R.id.completeSubscriptionLabel, 5);
  }

  public StopPanelBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, sViewsWithIds));
  }

  private StopPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields, matching an onFieldChange that always returns false. Only the button
    // (slot 1) and the message view (slot 2) are kept by the base class.
    super(bindingComponent, root, 0
        , (TextView) bindings[5]
        , (Button) bindings[1]
        , (ImageView) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
    );
    this.actionButton.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.messageView.setTag(null);
    setRootTag(root);
    // listeners
    actionClickListener = new ClickCallback(this, 1);
    signInClickListener = new ClickCallback(this, 2);
    // Invalidate all
    invalidateAll();
  }

  /**
   * Sets bit 0x1 and notifies property id 3.
   */
  @Override
  public void setStopPanelText(String stopPanelText) {
    this.stopPanelText = stopPanelText;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  /**
   * Sets bit 0x2 and notifies property id 6. No view work in executeBindings depends on 0x2 alone,
   * since the callbacks read stopPanelActions when clicked.
   */
  @Override
  public void setStopPanelActions(PaywallViewModel stopPanelActions) {
    this.stopPanelActions = stopPanelActions;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // 3 is the stopPanelText variable and 6 stopPanelActions, the ids their setters notify.
    if (variableId == 3) {
      setStopPanelText((String) variable);
    } else if (variableId == 6) {
      setStopPanelActions((PaywallViewModel) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * Overwrites the flags with 0x4, which alone makes the next pass format the message and attach
   * the button listener.
   */
  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Mask 0x5 covers a text change or a full invalidation. Example: calling only
   * setStopPanelActions leaves flags at 0x2; 0x2 & 0x5 and 0x2 & 0x4 are both 0, so the pass
   * touches no view.
   */
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String stopPanelText = this.stopPanelText;
    java.lang.String messageViewAndroidStringCreateAccountStopPanelAlreadyHaveAccountStopPanelText = null;

    long stopPanelTextJavaLangObjectNull = dirtyFlags & 0x5L;
    if (stopPanelTextJavaLangObjectNull != 0) {

      // read messageView.getResources().getString(R.string.create_account_stop_panel_already_have_account, stopPanelText)
      messageViewAndroidStringCreateAccountStopPanelAlreadyHaveAccountStopPanelText = messageView.getResources().getString(com.miamiherald.droid.dolphinsfball.R.string.create_account_stop_panel_already_have_account, stopPanelText);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      this.actionButton.setOnClickListener(actionClickListener);
    }
    if ((stopPanelTextJavaLangObjectNull) != 0) {
      TextViewBindingAdapter.setText(this.messageView, messageViewAndroidStringCreateAccountStopPanelAlreadyHaveAccountStopPanelText);
      // The formatted message is set as text, then passed again as the last argument here, with
      // the create_account_stop_panel_sign_in label and the id 2 listener.
      BindingAdaptersKt.setLinkToTextView(this.messageView, this.messageView.getResources().getString(com.miamiherald.droid.dolphinsfball.R.string.create_account_stop_panel_sign_in), signInClickListener, null, messageViewAndroidStringCreateAccountStopPanelAlreadyHaveAccountStopPanelText);
    }
  }

  /**
   * Id 1 calls onCreateAccountClicked and id 2 calls onSignInClicked. Nothing happens while
   * stopPanelActions is null or for any other id.
   */
  @Override
  public final void onClick(int id, View view) {
    switch (id) {
      case 1: {

        PaywallViewModel viewModel = this.stopPanelActions;
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.onCreateAccountClicked();
        }
        break;
      }
      case 2: {

        PaywallViewModel viewModel = this.stopPanelActions;
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          viewModel.onSignInClicked();
        }
        break;
      }
    }
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
