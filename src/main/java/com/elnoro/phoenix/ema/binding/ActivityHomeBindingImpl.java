/*
 * Binds the default activity_home layout to a HomeViewModel, so that the view model's alert dialog
 * LiveData drives a dialog shown on the coordinator. Setting the view model, or a change in the
 * observed dialog value, sets dirty bits and requests a rebind. executeBindings then re-reads the
 * LiveData and passes its value to showAlertDialog. Dialog button presses return through two
 * BindingClickListeners to onDialogButton, which forwards them to the view model.
 */
package com.elnoro.phoenix.ema.binding;

import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elnoro.phoenix.ema.generated.callback.BindingClickListener;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.util.ui.DialogDismissListener;
import com.elnoro.phoenix.ema.util.ui.DialogSelectionListener;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;
import com.miamiherald.droid.dolphinsfball.R;

public class ActivityHomeBindingImpl extends ActivityHomeBinding implements BindingClickListener.ClickHandler {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view ids to slots in the bindings array. Slot 0, the root RelativeLayout, and slot 1,
    // the coordinator, have no entry here and are located without an id.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.appbar, 2);
    sViewsWithIds.put(R.id.homeToolbar, 3);
    sViewsWithIds.put(R.id.sectionListTabs, 4);
    sViewsWithIds.put(R.id.storyDetailFragmentContainer, 5);
    sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 6);
  }
  // dirty bits: 0x1 alert dialog, 0x2 view model, 0x4 full rebind
  private long mDirtyFlags = -1L;
  // views
  private final RelativeLayout rootLayout;
  // listeners
  private final DialogSelectionListener positiveCallback;
  private final DialogSelectionListener negativeCallback;

  public ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local field count 1 reserves slot 0 for the observed alertDialog LiveData. The secondary
    // pager, its content container and the divider are passed as null, so the base class's divider
    // field is null for this binding.
    super(bindingComponent, root, 1
        , (AppBarLayout) bindings[2]
        , (CoordinatorLayout) bindings[1]
        , (Toolbar) bindings[3]
        , (ViewPager2) bindings[6]
        , (ViewPager2) null
        , (ConstraintLayout) null
        , (TabLayout) bindings[4]
        , (FrameLayout) bindings[5]
        , (View) null
        );
    this.coordinator.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    this.positiveCallback = new BindingClickListener(this, 1);
    this.negativeCallback = new BindingClickListener(this, 2);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces any pending bits with the full-rebind bit. executeBindings handles it like the
      // other two bits, since it tests all three with mask 0x7.
      mDirtyFlags = 0x4L;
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
    switch (localFieldId) {
      case 0 :
        return onContentChanged((MutableLiveData<AlertDialogContent>) object, fieldId);
    }
    return false;
  }
  private boolean onContentChanged(MutableLiveData<AlertDialogContent> AlertDialog, int fieldId) {
    // Field id 0 reports a change of the whole LiveData value. It marks the dialog bit and returns
    // true to say a rebind is needed.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(HomeViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // Property id 6 matches the viewModel id that setVariable accepts.
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are copied and cleared under the lock, so a change that arrives during binding sets
      // fresh bits and triggers another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    // viewModelAlertDialog
    LiveData viewModelAlertDialog = null;
    // viewModelAlertDialog.getValue()
    AlertDialogContent viewModelAlertDialogGetValue = null;
    // viewModel
    HomeViewModel viewModel = mViewModel;

    if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.alertDialog
                    viewModelAlertDialog = viewModel.getAlertDialog();
                }
        // Runs even when the view model is null, so slot 0 then observes nothing and a previous
        // LiveData no longer drives the dialog.
        updateLiveDataRegistration(0, viewModelAlertDialog);

                if (viewModelAlertDialog != null) {
                    // read viewModel.alertDialog.getValue()
                    viewModelAlertDialogGetValue = (AlertDialogContent) viewModelAlertDialog.getValue();
                }
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // The dialog content is null when there is no view model, no LiveData or no value. The two
        // click listeners go in the third and fifth argument positions, and the other listener
        // slots get null.
        BindingAdaptersKt.showAlertDialog(this.coordinator, viewModelAlertDialogGetValue, this.positiveCallback, (DialogSelectionListener) (null), this.negativeCallback, (DialogInterface.OnDismissListener) (null), (DialogDismissListener) (null));
    }
  }
  // Listener Stub Implementations
  @Override
  public final void onDialogButton(int callbackId, DialogInterface dialog, int which, int selectedIndex){
    // With no view model the press is ignored; selectedIndex is passed through unchanged, together
    // with the root view's context.
    switch(callbackId) {
      case 1: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;

        // callback execution
        if (viewModel != null) {
            viewModel.onPaywallContact(getRoot().getContext(), selectedIndex);
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        HomeViewModel viewModel = mViewModel;

        // callback execution
        if (viewModel != null) {
            viewModel.onPaywallDismiss(getRoot().getContext(), selectedIndex);
        }
        break;
      }
    }
  }
}
