/*
 * Binds the reset-password layout. The constructor maps the views and creates one click callback,
 * and the click handler sends the typed email to the view model. A dirty-flag word records pending
 * work: setters and invalidateAll set bits and request a rebind, and executeBindings takes the
 * word, clears it and applies only the bits it saw. Only the full-pass bit 0x2 does any view work
 * here, which is attaching the listener. A new view model just marks bit 0x1, because the click
 * handler reads the field when the button is pressed.
 */
package com.elnoro.phoenix.ema.binding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.miamiherald.droid.dolphinsfball.R;

public class FragmentResetPasswordBindingImpl extends FragmentResetPasswordBinding implements ClickCallback.ClickCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Maps layout ids to slots in the bindings array, for example R.id.emailInputEditText to
        // slot 6. Slots 0 and 1, the root and the button, have no entry here and are found through
        // the layout's binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.textView, 3);
        sViewsWithIds.put(R.id.textView2, 4);
        sViewsWithIds.put(R.id.emailInputLayout, 5);
        sViewsWithIds.put(R.id.emailInputEditText, 6);
    }

    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;
    /**
     * Starts with every bit set, so anything checking before the constructor's invalidateAll sees
     * pending work. invalidateAll then narrows the word to 0x2.
     */
    private long dirtyFlags = -1;

    public FragmentResetPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings fills a seven-slot array, one slot per view, which the private constructor
        // casts into the base fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentResetPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[1]
                , (com.google.android.material.textfield.TextInputEditText) bindings[6]
                , (com.google.android.material.textfield.TextInputLayout) bindings[5]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (androidx.appcompat.widget.Toolbar) bindings[2]
        );
        // Clears the binding tag that mapBindings used to locate this view, once the reference is
        // held in a field.
        this.submitButton.setTag(null);
        this.coordinatorLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Id 1 is the sourceId handed back to onClick. This is the only callback, so onClick never
        // checks the id.
        this.clickListener = new ClickCallback(this, 1);
        // Sets the word to 0x2 so the first executeBindings attaches the click listener to the
        // button.
        invalidateAll();
    }

    /**
     * Sets the architectural MVVM viewModel needed for this architectural MVVM fragment
     *
     * @param viewModel of type ResetPasswordViewModel
     */
    @Override
    public void setViewModel(@Nullable com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel viewModel) {
        this.viewModel = viewModel;
        // Locks on this, as executeBindings does, so a bit set here cannot be lost between
        // executeBindings reading the word and zeroing it.
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // No executeBindings step is keyed to bit 0x1, so this rebind changes no view. The new
        // view model takes effect on the next click.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 6 is the id setViewModel notifies. Any other id returns false, telling the caller this
        // layout does not use that variable.
        if (6 == variableId) {
            setViewModel((com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, replacing any pending bits with the one bit that covers
            // everything this binding applies.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        // Copying and then zeroing under the lock means a setter called during the bind writes
        // into the fresh word and requests another pass, instead of being wiped out.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 0x2L) != 0) {
            this.submitButton.setOnClickListener(this.clickListener);
        }
    }

    // callback impls
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // emailInputLayout.editText.getText()
        android.text.Editable emailInputLayoutEditTextGetText = null;
        // emailInputLayout
        com.google.android.material.textfield.TextInputLayout emailInputLayout = null;

        // Each link from view model to edit text to its text is null-checked. A null anywhere
        // makes the click do nothing; for example, with no view model set, no reset is requested.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            emailInputLayout = this.emailInputLayout;

            if ((emailInputLayout) != (null)) {

                emailInputLayout.getEditText();

                if (((emailInputLayout.getEditText()) != (null))) {

                    emailInputLayoutEditTextGetText = emailInputLayout.getEditText().getText();

                    if ((emailInputLayoutEditTextGetText) != (null)) {
                        // Sends the text as it is at click time, which is an empty string if the
                        // field is blank.
                        viewModel.requestPasswordReset(emailInputLayoutEditTextGetText.toString());
                    }
                }
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
