/*
 * Binds the home layout's alert dialog to a HomeViewModel. Construction maps seven view slots,
 * passes the views the base class takes, creates two dialog-button listeners with source ids 1 and
 * 2, and invalidates everything. On each qualifying pass, executeBindings fetches the view model's
 * alert-dialog LiveData and registers it in local slot 0. Later value changes therefore reach
 * onFieldChange, which sets dirty bit 1. The current value and both listeners are then handed to
 * showAlertDialog. Button presses come back through onDialogButton, which forwards the command to
 * the view model's paywall dismiss or contact handler.
 */
package com.elnoro.phoenix.ema.binding;

import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.elnoro.phoenix.ema.util.ui.DialogSelectionListener;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;
import com.miamiherald.droid.dolphinsfball.R;

public class HomeContentBindingImpl extends ActivityHomeBinding implements BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final ConstraintLayout rootLayout;
    /**
     * positiveListener reports source id 1 and negativeListener source id 2; onDialogButton
     * branches on that id.
     */
    private final DialogSelectionListener positiveListener, negativeListener;
    // bit set of the bindings that still have to be evaluated
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.storyDetailFragmentContainer, 1);
        sViewsWithIds.put(R.id.menuGroup, 2);
        sViewsWithIds.put(R.id.appbar, 3);
        sViewsWithIds.put(R.id.homeToolbar, 4);
        sViewsWithIds.put(R.id.sectionListTabs, 5);
        sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 6);
    }

    public HomeContentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public void setViewModel(HomeViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 2 marks the view model as changed; it lies inside mask 7, so the next pass
            // fetches the new model's LiveData.
            mDirtyFlags |= 2;
        }
        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 is the full invalidation, and construction ends with it, so the first pass
            // always reaches the dialog code.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    private HomeContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observation slot that executeBindings uses
        // for the dialog LiveData; null is passed for the base-class views that are not mapped
        // here.
        super(
                bindingComponent,
                root,
                1,
                (AppBarLayout) bindings[3],
                null,
                (Toolbar) bindings[4],
                (ViewPager2) bindings[6],
                null,
                (ConstraintLayout) bindings[2],
                (TabLayout) bindings[5],
                (FrameLayout) bindings[1],
                null
        );

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        this.setRootTag(root);

        positiveListener = new BindingClickListener(this, 1);
        negativeListener = new BindingClickListener(this, 2);

        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the alert-dialog LiveData, is observed; a report for any other slot returns
        // false and triggers nothing.
        return localFieldId == 0 && onChangeViewModelContent((MutableLiveData<AlertDialogContent>) object, fieldId);
    }

    private boolean onChangeViewModelContent(MutableLiveData<AlertDialogContent> alertDialog, int fieldId) {
        // For LiveData, field id 0 means the value changed; setting bit 1 and returning true lets
        // the framework schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
                return true;
            }
        } else return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        HomeViewModel viewModel = this.mViewModel;
        AlertDialogContent viewModelGetAlertDialogValue = null;
        LiveData<AlertDialogContent> viewModelGetAlertDialogLiveData = null;
        // Mask 7 covers bit 1 (dialog value), bit 2 (view model) and bit 4 (full invalidation).
        // Example: a new dialog value leaves the flags at 1, and 1 & 7 = 1, so the value is reread
        // and passed on again.
        long lp = dirtyFlags & 7;
        // dirty flag values & binding resolution values
        if (lp != 0L) {
            if (viewModel != null) viewModelGetAlertDialogLiveData = viewModel.getAlertDialog();
            // Registering null when there is no view model drops the previous observation, so a
            // replaced or removed model's LiveData stops triggering rebinds.
            this.updateLiveDataRegistration(0, viewModelGetAlertDialogLiveData);
            if (viewModelGetAlertDialogLiveData != null) {
                // Gets live data content
                viewModelGetAlertDialogValue = viewModelGetAlertDialogLiveData.getValue();
            }
        }
        if (lp != 0L) {
            // The content is null when no view model, LiveData or value is present; what happens
            // then is decided by showAlertDialog.
            BindingAdaptersKt.showAlertDialog( /*root*/ this.rootLayout, /*content*/ viewModelGetAlertDialogValue,
                    this.negativeListener, null, this.positiveListener, null, null
            );
        }
    }

    @Override
    public final void onDialogButton(int sourceId, DialogInterface dialog, int dialogId, int command) {
        // Source 1 goes to onPaywallDismiss and source 2 to onPaywallContact, each given the root
        // view's context and the button command; with no view model, or any other id, nothing
        // happens.
        switch (sourceId) {
            case 1:
                HomeViewModel viewModel = this.mViewModel;
                boolean viewModelIsNull = viewModel != null;
                if (viewModelIsNull) {
                    viewModel.onPaywallDismiss(this.getRoot().getContext(), command);
                }
                break;
            case 2:
                viewModel = this.mViewModel;
                boolean viewModelIsNull2 = viewModel != null;
                if (viewModelIsNull2) {
                    viewModel.onPaywallContact(this.getRoot().getContext(), command);
                }
                break;
        }
    }
}
