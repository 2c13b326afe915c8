/*
 * Binds the account-lookup layout to an AccountLookupViewModel. The public constructor maps the
 * root's nine view slots into an array. The private constructor passes those views to the base
 * class by index, clears their binding tags, creates the click callback and invalidates
 * everything. executeBindings consumes the dirty bits and, on a full invalidation, attaches that
 * callback to the continue button. A press then reaches onClick, which asks whatever view model is
 * set at that moment to send a support email. mDirtyFlags is the only shared state and is read and
 * written under the instance lock.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel;
import com.miamiherald.droid.dolphinsfball.R;

public class AccountLookupFragmentBindingImpl extends AccountLookupBinding implements ClickCallback.ClickCallbackListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 0 to 2 (root, content layout, continue button) are not listed here; mapBindings finds
     * them through their binding tags, which the constructor clears afterwards.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final CoordinatorLayout rootLayout;
    private final ConstraintLayout contentLayout;
    private final View.OnClickListener clickListener;
    // bit set of the bindings that still have to be evaluated
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.divider, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.labelTextView, 5);
        sViewsWithIds.put(R.id.messageTextView, 6);
        sViewsWithIds.put(R.id.questionTextView, 7);
        sViewsWithIds.put(R.id.instructionsTextView, 8);
    }

    public AccountLookupFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    public void setViewModel(AccountLookupViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 1 marks the view model as changed; executeBindings acts only on bit 2, and
            // onClick reads the field at click time, so no rebinding work depends on this bit.
            mDirtyFlags |= 1;
        }
        // 6 is the view-model variable id, the same one setVariable accepts.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (6 == variableId) {
            setViewModel((AccountLookupViewModel) variable);
            return true;
        }
        return false;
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
            // Bit 2 is the full-invalidation flag; assigning it replaces any other pending bits,
            // and it alone is enough to set the button listener.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    private AccountLookupFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Button) bindings[2]
                , (View) bindings[3]
                , (TextView) bindings[8]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (Toolbar) bindings[4]
        );

        this.continueButton.setTag(null);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);

        // Id 1 comes back as sourceId in onClick.
        clickListener = new ClickCallback(this, 1);

        // Called last so the first executeBindings pass sees bit 2 and attaches the listener.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int f, Object o, int v) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a flag set while bindings run schedules
            // another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Example: after construction mDirtyFlags is 2, and 2 & 2 = 2, so the listener is set;
        // after only setViewModel it is 1, and 1 & 2 = 0, so nothing is touched.
        long lp = dirtyFlags & 2;
        if (lp != 0L) {
            this.continueButton.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onClick(int sourceId, View view) {
        AccountLookupViewModel viewModel = this.viewModel;
        // A click that arrives before any view model is set is ignored.
        boolean viewModelIsNull = viewModel != null;
        if (viewModelIsNull) viewModel.sendSupportEmail();
    }
}
