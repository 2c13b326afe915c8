/*
 * Shows either the included new-changes layout or the welcome view, chosen by the type in an
 * OnboardingViewModel's state LiveData, and passes the same view model on to the included binding.
 * The constructor maps the root, the welcome view and the included layout, then invalidateAll
 * marks both this binding and the child dirty. Each executeBindings pass observes the state
 * LiveData in slot 1 and turns its type into two visibilities, which it applies to the two views.
 * When the model, or everything, changed, it hands the model down. It finally runs the child's
 * pending bindings. Lifecycle owner, pending-binding checks and invalidation are forwarded to the
 * included binding.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingType;
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel;
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewState;
import com.miamiherald.droid.dolphinsfball.R;

public class OnboardingFragmentBindingImpl extends OnboardingBinding {

    /**
     * Three slots in total: the root at index 0, the welcome view at 1, and the
     * partial_onboarding_new_changes layout included inside the root at index 2.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final FrameLayout rootLayout;
    private long mDirtyFlags = -1L;

    static {
        sIncludes.setIncludes(
                0, new String[]{"partial_onboarding_new_changes"},
                new int[]{2}, new int[]{R.layout.partial_onboarding_new_changes});
        sViewsWithIds.put(R.id.welcomeOnboardingView, 1);
    }

    public OnboardingFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public void setViewModel(OnboardingViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 4 lies in both mask 14 and mask 12, so the visibilities are recomputed and the
            // child receives the new model.
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (6 == variableId) {
            setViewModel((OnboardingViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work in either this binding or the included one counts as pending.
            if (mDirtyFlags != 0) return true;
        }
        return includedLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 is the full invalidation; the child is invalidated as well so that all of its
            // own bindings run again.
            mDirtyFlags = 8;
        }
        includedLayout.invalidateAll();
        requestRebind();
    }

    private OnboardingFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: slot 0 observes the included binding and slot 1 the state LiveData.
        super(bindingComponent, root, 2, (OnboardingDialogBinding) bindings[2], (View) bindings[1]);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner so its own LiveData bindings are observed under
        // that lifecycle.
        includedLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 maps to bit 1 and slot 1 to bit 2, each set only when field id 0 reports a
        // change.
        switch (localFieldId) {
            case 0:
                return onChangeIncludedState((OnboardingDialogBinding) object, fieldId);
            case 1:
                return onChangeViewModelState((LiveData<OnboardingViewState>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeIncludedState(OnboardingDialogBinding includedState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelState(LiveData<OnboardingViewState> viewModelState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnboardingViewModel viewModel = this.viewModel;
        OnboardingViewState viewModelStateValue = null;
        LiveData<OnboardingViewState> viewModelStateLiveData = null;
        boolean isNewChanges = false;
        boolean isWelcome = false;
        int viewModelVisibleOnboardingNewChanges = 0;
        int viewModelVisibleWelcome = 0;
        // Mask 14 covers bit 2 (state value), bit 4 (view model) and bit 8 (full invalidation).
        long lp = dirtyFlags & 14;

        if (lp != 0L) {
            if (viewModel != null) {
                viewModelStateLiveData = viewModel.getStateLiveData();
            }
            updateLiveDataRegistration(1, viewModelStateLiveData);

            if (viewModelStateLiveData != null) {
                viewModelStateValue = viewModelStateLiveData.getValue();
            }

            OnboardingType viewModelStateValueType = null;
            if (viewModelStateValue != null) {
                viewModelStateValueType = viewModelStateValue.getType();
            }
            // Example: type WELCOME gives isNewChanges false and isWelcome true, so the included
            // root gets 8 (View.GONE) and welcomeView gets 0 (View.VISIBLE). A null state, or any
            // other type, hides both views.
            isNewChanges = viewModelStateValueType == OnboardingType.NEW_CHANGES;
            isWelcome = viewModelStateValueType == OnboardingType.WELCOME;
            if (lp != 0L) {
                dirtyFlags |= (isNewChanges) ? 128 : 64;
            }
            if ((dirtyFlags & 14L) != 0L) {
                dirtyFlags |= (isWelcome) ? 32 : 16;
            }

            if (isNewChanges) {
                viewModelVisibleOnboardingNewChanges = 0;
            } else {
                viewModelVisibleOnboardingNewChanges = 8;
            }

            if (isWelcome) {
                viewModelVisibleWelcome = 0;
            } else {
                viewModelVisibleWelcome = 8;
            }
        }
        long p = dirtyFlags & 14L;
        if (p != 0L) {
            this.includedLayout.getRoot().setVisibility(viewModelVisibleOnboardingNewChanges);
            this.welcomeView.setVisibility(viewModelVisibleWelcome);
        }
        // Mask 12 leaves out bit 2, so a change of state value alone does not reassign the child's
        // view model.
        if ((dirtyFlags & 12L) != 0L) {
            this.includedLayout.setViewModel(viewModel);
        }
        // Runs the child's pending bindings in this same pass, after it has received the view
        // model.
        ViewDataBinding.executeBindingsOn(includedLayout);
    }
}
