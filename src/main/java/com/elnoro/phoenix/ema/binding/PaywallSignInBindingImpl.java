/*
 * Binds a paywall sign-in layout to a StopPaywallViewModel: the sign-in button calls
 * onSubscribeClicked, and a link inside the message text calls onSignInClicked. Neither view
 * depends on view model state, so executeBindings acts only on the flag 0x2 from invalidateAll and
 * sets the link text, color and button listener once. Clicks read mViewModel when they happen, so
 * a later setViewModel takes effect without any view being rebound.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.R;
import com.elnoro.phoenix.ema.paywall.StopPaywallViewModel;

public class PaywallSignInBindingImpl extends PaywallSignInBinding implements com.elnoro.phoenix.ema.generated.callback.ClickCallback.ClickCallbackListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-only views, which mapBindings places at slots 3 to 6; the message id comes from the
     * imported material R and the rest come from the app's R.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.message, 3);
        sViewsWithIds.put(com.miamiherald.droid.dolphinsfball.R.id.imageView, 4);
        sViewsWithIds.put(com.miamiherald.droid.dolphinsfball.R.id.unlimitedAccessLabel, 5);
        sViewsWithIds.put(com.miamiherald.droid.dolphinsfball.R.id.signInButtonCompanion, 6);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // click callbacks
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;

    public PaywallSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Seven slots: 0 is the root layout, 1 the sign-in button, 2 the message text, and 3 to 6
        // the id-only views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PaywallSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed, which matches onFieldChange returning
        // false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.messageTextView.setTag(null);
        this.signInButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.elnoro.phoenix.ema.generated.callback.ClickCallback(this, 1);
        mCallback3 = new com.elnoro.phoenix.ema.generated.callback.ClickCallback(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the no-dependency flag; executeBindings() keys only on it.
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
    public void setViewModel(StopPaywallViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The view model flag does not trigger a rebind of any view, since executeBindings() ignores 0x1.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 6 is the viewModel variable id; any other id returns false and has no effect.
        if (variableId == 6) {
            setViewModel((StopPaywallViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps bits set during this pass for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: invalidateAll leaves 0x2, so the first pass sets the link and the listener; a
        // later setViewModel adds only 0x1, and since 0x1 & 0x2 = 0 nothing is touched.
        if ((dirtyFlags & 0x2L) != 0) {

            // The link text comes from the paywall_sign_in string, is wired to mCallback3 and is
            // colored with the navy color resource; the trailing argument is null.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setLinkToTextView(this.messageTextView, this.messageTextView.getResources().getString(com.miamiherald.droid.dolphinsfball.R.string.paywall_sign_in), mCallback3, getColorFromResource(this.messageTextView, com.miamiherald.droid.dolphinsfball.R.color.navy), null);
            this.signInButton.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.elnoro.phoenix.ema.paywall.StopPaywallViewModel viewModel = null;



        // Source 2 is the message link and source 1 is the sign-in button, as numbered in the
        // constructor.
        switch(sourceId) {
            case 2: {
                // viewModel
                viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // Clicks that arrive while no view model is set are dropped.
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSignInClicked();
                }
                break;
            }
            case 1: {
                // viewModel
                viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSubscribeClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
