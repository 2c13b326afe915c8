/*
 * Binds the onboarding dialog layout to an OnboardingViewModel: the description text is formatted
 * from the market name in the view model's state LiveData, and the action button and skip link
 * send clicks to the view model. The constructor locates the views, creates two ClickCallback
 * listeners and calls invalidateAll. setViewModel, LiveData changes and invalidateAll each set a
 * bit in mDirtyFlags and request a rebind. executeBindings later reads and clears those bits under
 * the instance lock and updates only the views they cover, while onClick dispatches on the
 * callback id fixed at construction.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel;
import com.miamiherald.droid.dolphinsfball.R;

public class OnboardingDialogBindingImpl extends OnboardingDialogBinding implements com.elnoro.phoenix.ema.generated.callback.ClickCallback.ClickCallbackListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression; mapBindings places the icon and title views
     * at slots 4 and 5 of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.marketBlueIconImageView, 4);
        sViewsWithIds.put(R.id.titleTextView, 5);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // click callbacks
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback8;

    public OnboardingDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: 0 is the root ConstraintLayout, 1 to 3 are the description, action button and
        // skip views, and 4 and 5 are the id-only views from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private OnboardingDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: slot 0 is the stateLiveData registration made in executeBindings().
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // Bound views have their tags cleared after mapping, so they no longer carry the tags that
        // were used to find them.
        this.descriptionTextView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.actionButton.setTag(null);
        this.skipTextView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.elnoro.phoenix.ema.generated.callback.ClickCallback(this, 1);
        mCallback8 = new com.elnoro.phoenix.ema.generated.callback.ClickCallback(this, 2);
        // Runs last so that the first executeBindings pass finds both callbacks already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: it replaces the all-ones initial value with
                // only 0x4, the flag that attaches the listeners. The 0x7 mask in executeBindings
                // also covers 0x4, so the description is recomputed as well.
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
    public boolean setVariable(int variableId, Object variable) {
        // 6 is the variable id this layout uses for viewModel; any other id returns false and
        // changes nothing.
        if (6 == variableId) {
            setViewModel((OnboardingViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(OnboardingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 makes executeBindings() look up stateLiveData again and re-register it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only observed field; any other id is reported as no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelStateLiveData((androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelStateLiveData(androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewState> ViewModelStateLiveData, int fieldId) {
        // Only fieldId 0 sets flag 0x1; returning true tells the base class that a rebind is
        // needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared inside one lock, so a change that arrives while the
            // views are being updated sets fresh bits and gets its own later pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel viewModel = mViewModel;
        // field viewModel.stateLiveData
        androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewState> viewModelStateLiveData = null;
        // field viewModel.stateLiveData.getValue()
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewState viewModelStateLiveDataGetValue = null;
        // field viewModel.stateLiveData.getValue().marketName
        java.lang.String viewModelStateLiveDataGetValueMarketName = null;
        java.lang.String descriptionTextViewAndroidStringOnboardingSomeChangesDescriptionViewModelStateLiveDataGetValueMarketName = null;

        // 0x7 is the union of all three flags, so any of them re-reads the state. For example,
        // after invalidateAll the flags are 0x4, 0x4 & 0x7 = 0x4, and the text is rebuilt.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.stateLiveData
                viewModelStateLiveData = viewModel.getStateLiveData();
            }
            // Runs even when viewModelStateLiveData is null, so local field 0 follows the current
            // view model's LiveData, and a replaced LiveData stops reaching onFieldChange.
            updateLiveDataRegistration(0, viewModelStateLiveData);


            if (viewModelStateLiveData != null) {
                // read viewModel.stateLiveData.getValue()
                viewModelStateLiveDataGetValue = viewModelStateLiveData.getValue();
            }


            // When there is no view model, no LiveData or no value, marketName stays null and is
            // still passed as the format argument of the description string.
            if (viewModelStateLiveDataGetValue != null) {
                // read viewModel.stateLiveData.getValue().marketName
                viewModelStateLiveDataGetValueMarketName = viewModelStateLiveDataGetValue.getMarketName();
            }


            // read R.string.onboarding_some_changes_description
            descriptionTextViewAndroidStringOnboardingSomeChangesDescriptionViewModelStateLiveDataGetValueMarketName = descriptionTextView.getResources().getString(R.string.onboarding_some_changes_description, viewModelStateLiveDataGetValueMarketName);
        }
        // Uses the same mask as the computation above, so the text is set only in a pass that just
        // recomputed it.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionTextView, descriptionTextViewAndroidStringOnboardingSomeChangesDescriptionViewModelStateLiveDataGetValueMarketName);
        }
        // setViewModel sets 0x2 and LiveData changes set 0x1, so neither of them rebinds the click
        // handlers; only a pass carrying 0x4 attaches them.
        if ((dirtyFlags & 0x4L) != 0) {

            this.actionButton.setOnClickListener(mCallback7);
            // The skip link gets its string resource text, the skip callback mCallback8 and a
            // color read from a resource; the last argument is null.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setLinkToTextView(this.skipTextView, this.skipTextView.getResources().getString(R.string.onboarding_some_skip), mCallback8, getColorFromResource(this.skipTextView, com.brightcove.player.R.color.white), null);
        }
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // getRoot()
        android.view.View root = null;
        // getRoot().getContext()
        android.content.Context rootContext = null;
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel viewModel = null;



        // Source ids come from the ClickCallback constructions: 2 is mCallback8 on the skip link
        // and 1 is mCallback7 on the action button.
        switch(sourceId) {
            case 2: {
                // viewModel
                viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A click before setViewModel, or after a null view model is set, does nothing.
                if (viewModelJavaLangObjectNull) {


                    // getRoot()
                    root = getRoot();
                    // getRoot().getContext()
                    rootContext = root.getContext();

                    // The context comes from the root view and is read at click time, not at bind
                    // time.
                    viewModel.onSkipClicked(rootContext);
                }
                break;
            }
            case 1: {
                // viewModel
                viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // getRoot()
                    root = getRoot();
                    // getRoot().getContext()
                    rootContext = root.getContext();

                    viewModel.onSignInClicked(rootContext);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.stateLiveData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
