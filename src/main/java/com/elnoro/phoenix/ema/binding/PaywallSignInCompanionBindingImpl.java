/*
 * Binds the companion variant of the paywall sign-in layout to a StopPaywallViewModel through the
 * same PaywallSignInBinding fields. The sign-in button calls onSubscribeClicked, and a link in the
 * message text calls onSignInClicked. Unlike PaywallSignInBindingImpl, it passes null instead of a
 * color for the link. The first executeBindings pass wires both views once, and later setViewModel
 * calls change only which view model onClick reads.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.R;
import com.elnoro.phoenix.ema.paywall.StopPaywallViewModel;

public class PaywallSignInCompanionBindingImpl extends PaywallSignInBinding implements com.elnoro.phoenix.ema.generated.callback.ClickCallback.ClickCallbackListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-only views placed by mapBindings at slots 3 to 6; slot 0 holds the root, slot 1 the
     * sign-in button and slot 2 the message text.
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
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback5;

    public PaywallSignInCompanionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PaywallSignInCompanionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so nothing is observed and onFieldChange has nothing to handle.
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
        mCallback6 = new com.elnoro.phoenix.ema.generated.callback.ClickCallback(this, 2);
        mCallback5 = new com.elnoro.phoenix.ema.generated.callback.ClickCallback(this, 1);
        // Called after both callbacks are assigned, so the first binding pass can attach them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 0x2 (no dependency) is set, which is all executeBindings() needs to attach the
                // static link and listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The flags are read under the same lock that setViewModel and executeBindings() write under.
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
            // Flag 0x1 records the view model change, but executeBindings() only acts on 0x2, so a new view
            // model changes no views; clicks read mViewModel at click time instead.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 6 is the viewModel variable id; any other id returns false and leaves the binding
        // unchanged.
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
            // Bits are taken and reset in one locked step, so a setViewModel made during the pass
            // is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: with only 0x1 set, 0x1 & 0x2 = 0 and the pass changes nothing; the all-ones
        // start never reaches here, because invalidateAll has already reduced it to 0x2.
        if ((dirtyFlags & 0x2L) != 0) {

            // The text comes from the paywall_sign_in string and is wired to mCallback6; both the
            // color argument and the last argument are null.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setLinkToTextView(this.messageTextView, this.messageTextView.getResources().getString(com.miamiherald.droid.dolphinsfball.R.string.paywall_sign_in), mCallback6, null, null);
            this.signInButton.setOnClickListener(mCallback5);
        }
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.elnoro.phoenix.ema.paywall.StopPaywallViewModel viewModel = null;



        // Source 2 calls onSignInClicked and source 1 calls onSubscribeClicked; neither call
        // passes a context.
        switch(sourceId) {
            case 2: {
                // viewModel
                viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A null view model makes the click a no-op.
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
