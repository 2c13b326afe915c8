/*
 * Binds the home layout to a HomeViewModel: the model's alert-dialog LiveData drives
 * showAlertDialog, and a divider view gets a click listener. Construction maps eight view slots
 * and hands the views to the base class. It then clears the root and divider tags, creates dialog
 * listeners with source ids 1 and 2 and a click callback with id 3, and invalidates everything.
 * executeBindings rereads the dialog LiveData whenever bit 1, 2 or 4 is dirty, observing it
 * through local slot 0. It attaches the divider listener only on a full invalidation. Dialog
 * presses go to onDialogButton and divider clicks to onClick, and both use whichever view model is
 * set at that moment.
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
import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.util.ui.DialogSelectionListener;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;
import com.miamiherald.droid.dolphinsfball.R;

public class HomeFragmentBindingImpl extends ActivityHomeBinding implements ClickCallback.ClickCallbackListener, BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final ConstraintLayout rootLayout;
    private final DialogSelectionListener positiveListener;
    private final DialogSelectionListener negativeListener;
    /**
     * Set on the divider; its id 3 reaches onClick, which does not look at the id.
     */
    private final View.OnClickListener clickListener;
    // bit set of the bindings that still have to be evaluated
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.storyDetailFragmentContainer, 2);
        sViewsWithIds.put(R.id.menuGroup, 3);
        sViewsWithIds.put(R.id.appbar, 4);
        sViewsWithIds.put(R.id.homeToolbar, 5);
        sViewsWithIds.put(R.id.sectionListTabs, 6);
        sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 7);
    }

    public HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public void setViewModel(HomeViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 2 marks a new view model, and mask 7 includes it, so the dialog LiveData is
            // fetched again from the new model.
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
            // Bit 4 alone satisfies both mask 7 and the divider check, so the first pass after
            // construction does all the work.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    private HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The last argument, bindings[1], becomes the base class's divider field, which receives
        // the click listener below.
        super(
                bindingComponent,
                root,
                1,
                (AppBarLayout) bindings[4],
                null,
                (Toolbar) bindings[5],
                (ViewPager2) bindings[7],
                null,
                (ConstraintLayout) bindings[3],
                (TabLayout) bindings[6],
                (FrameLayout) bindings[2],
                (View) bindings[1]
        );

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        divider.setTag(null);

        setRootTag(root);

        positiveListener = new BindingClickListener(this, 1);
        negativeListener = new BindingClickListener(this, 2);
        clickListener = new ClickCallback(this, 3);

        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the dialog LiveData; changes on other slots are not acted on.
        return localFieldId == 0 && onChangeViewModelContent((MutableLiveData<AlertDialogContent>) object, fieldId);
    }

    private boolean onChangeViewModelContent(MutableLiveData<AlertDialogContent> alertDialog, int fieldId) {
        // Field id 0 signals a new LiveData value; bit 1 is within mask 7, so the dialog is shown
        // again with that value.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
                return true;
            }
        } else
            return false;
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
        // Example: after setViewModel the flags are 2, and 2 & 7 = 2, so the LiveData is
        // refetched, but 2 & 4 = 0, so the divider listener is left as it is.
        long lp = dirtyFlags & 7;
        // dirty flag values & binding resolution values
        if (lp != 0L) {
            if (viewModel != null) {
                viewModelGetAlertDialogLiveData = viewModel.getAlertDialog();
            }
            // Registering null drops the old observation, so a cleared model's LiveData no longer
            // triggers rebinds.
            this.updateLiveDataRegistration(0, viewModelGetAlertDialogLiveData);
            if (viewModelGetAlertDialogLiveData != null) {
                // Gets live data content
                viewModelGetAlertDialogValue = viewModelGetAlertDialogLiveData.getValue();
            }
        }
        if (lp != 0L) {
            BindingAdaptersKt.showAlertDialog(this.rootLayout, /*content*/ viewModelGetAlertDialogValue, this.negativeListener, null, this.positiveListener, null, null);
        }
        // Bit 4 is set only by invalidateAll. Because onClick reads mViewModel at click time, the
        // listener does not need reattaching when the model changes.
        if ((dirtyFlags & 4L) != 0L) {
            this.divider.setOnClickListener(clickListener);
        }
    }

    @Override
    public final void onDialogButton(int sourceId, DialogInterface dialog, int dialogId, int command) {
        // Source 1 dismisses and source 2 contacts, each passing the root context and the button
        // command; any other id falls through with no effect.
        switch (sourceId) {
            case 1:
                HomeViewModel viewModel = this.mViewModel;
                boolean viewModelIsNull = viewModel != null;
                if (viewModelIsNull) {
                    viewModel.onPaywallDismiss(this.getRoot().getContext(), command);
                }
                // Returning here keeps case 1 from falling into case 2.
                return;
            case 2:
                viewModel = this.mViewModel;
                boolean viewModelIsNull2 = viewModel != null;
                if (viewModelIsNull2) {
                    viewModel.onPaywallContact(this.getRoot().getContext(), command);
                }
        }
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Only callback id 3 is routed here, so neither sourceId nor view is consulted; without a
        // view model the click is ignored.
        HomeViewModel viewModel = this.mViewModel;
        boolean viewModelIsNull = viewModel != null;
        if (viewModelIsNull) {
            viewModel.showLoading();
        }
    }
}
