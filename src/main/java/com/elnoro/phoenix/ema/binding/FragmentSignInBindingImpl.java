/*
 * Binds the sign-in screen: email and password fields, the sign-in button, three chips, help and
 * recovery links, and an alert dialog driven by the view model's state LiveData. Twelve callback
 * objects, each built with its own source id, route clicks, focus changes, dialog buttons and
 * dismissal into four handlers that switch on that id and call the matching view-model method.
 * Dirty bits are 0x1 for the state LiveData, 0x2 for the view model and 0x4 for a full pass. The
 * LiveData is observed as local field 0, so an update sets 0x1 and rebinds the dialog.
 */
package com.elnoro.phoenix.ema.binding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.generated.callback.BindingClickListener;
import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.elnoro.phoenix.ema.generated.callback.DialogDismissCallback;
import com.elnoro.phoenix.ema.generated.callback.FocusListener;
import com.elnoro.phoenix.ema.util.ui.DialogSelectionListener;
import com.miamiherald.droid.dolphinsfball.R;

/**
 * Implementing all four callback interfaces lets this one object receive every event. Each handler
 * tells its sources apart only by sourceId.
 */
public class FragmentSignInBindingImpl extends SignInBinding implements ClickCallback.ClickCallbackListener, FocusListener.FocusHandler, BindingClickListener.ClickHandler, DialogDismissCallback.DialogDismissCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Six views are found by id, in slots 11 to 16. Slots 0 to 10 hold the root, message text,
        // edit texts, button, links and chips, which come from binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.signInToolBar, 11);
        sViewsWithIds.put(R.id.emailInputLayout, 12);
        sViewsWithIds.put(R.id.passwordInputLayout, 13);
        sViewsWithIds.put(R.id.socialSignInTextView, 14);
        sViewsWithIds.put(R.id.printSubscriberLinearLayout, 15);
        sViewsWithIds.put(R.id.signinPrintSubscriberLbl, 16);
    }

    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener retrieveAccountClickListener;
    @Nullable
    private final android.view.View.OnClickListener thirdChipClickListener;
    @Nullable
    private final android.view.View.OnClickListener forgotPasswordClickListener;
    @Nullable
    private final android.view.View.OnFocusChangeListener passwordFocusListener;
    @Nullable
    private final DialogSelectionListener positiveDialogListener;
    @Nullable
    private final DialogSelectionListener negativeDialogListener;
    @Nullable
    private final android.view.View.OnClickListener digitalChipClickListener;
    @Nullable
    private final android.view.View.OnClickListener printChipClickListener;
    @Nullable
    private final android.view.View.OnClickListener needHelpClickListener;
    @Nullable
    private final android.view.View.OnClickListener signInClickListener;
    @Nullable
    private final android.view.View.OnFocusChangeListener emailFocusListener;
    @Nullable
    private final android.content.DialogInterface.OnDismissListener dialogDismissListener;
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x4.
     */
    private long dirtyFlags = -1;

    public FragmentSignInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Seventeen slots, indexes 0 to 16, one per view in the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private FragmentSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // A local field count of 1 reserves observed-field slot 0, which executeBindings uses for
        // the state LiveData. Slot order is not chip order: chipTwo sits in slot 9 and chipThree
        // in slot 8.
        super(bindingComponent, root, 1
                , (com.google.android.material.textfield.TextInputLayout) bindings[12]
                , (com.google.android.material.textfield.TextInputLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[15]
                , (androidx.appcompat.widget.Toolbar) bindings[11]
                , (com.google.android.material.textfield.TextInputEditText) bindings[2]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (com.google.android.material.textfield.TextInputEditText) bindings[3]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[10]
                , (android.widget.Button) bindings[4]
                , (com.google.android.material.chip.Chip) bindings[7]
                , (com.google.android.material.chip.Chip) bindings[9]
                , (com.google.android.material.chip.Chip) bindings[8]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[1]
        );
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clearing tags after mapping leaves each bound view without the binding tag mapBindings
        // used to locate it.
        this.rootLayout.setTag(null);
        this.emailInputEditText.setTag(null);
        this.forgotPasswordText.setTag(null);
        this.needHelpText.setTag(null);
        this.passwordInputEditText.setTag(null);
        this.retrieveDigitalAccountText.setTag(null);
        this.signInButton.setTag(null);
        this.chipOne.setTag(null);
        this.chipTwo.setTag(null);
        this.chipThree.setTag(null);
        this.signInMsgText.setTag(null);
        setRootTag(root);
        // listeners
        this.retrieveAccountClickListener = new ClickCallback(this, 12);
        this.thirdChipClickListener = new ClickCallback(this, 10);
        this.forgotPasswordClickListener = new ClickCallback(this, 7);
        this.passwordFocusListener = new FocusListener(this, 5);
        this.positiveDialogListener = new BindingClickListener(this, 3);
        this.negativeDialogListener = new BindingClickListener(this, 1);
        this.digitalChipClickListener = new ClickCallback(this, 11);
        this.printChipClickListener = new ClickCallback(this, 9);
        this.needHelpClickListener = new ClickCallback(this, 8);
        this.signInClickListener = new ClickCallback(this, 6);
        this.emailFocusListener = new FocusListener(this, 4);
        this.dialogDismissListener = new DialogDismissCallback(this, 2);
        // Leaves only bit 0x4 set, which lies in both masks, so the first bind reads the state and
        // also does the one-time wiring.
        invalidateAll();
    }

    /**
     * Sets the architectural MVVM viewModel needed for this architectural MVVM fragment
     *
     * @param viewModel of type SignInViewModel
     */
    @Override
    public void setViewModel(@Nullable com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x2 lies in mask 0x7, so a new view model makes the next bind read its state
            // LiveData and move the observer registration onto it.
            dirtyFlags |= 0x2L;
        }
        // 6 is the same id setVariable accepts for the view model.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 6 is handled. Anything else returns false and leaves the view model unchanged.
        if (6 == variableId) {
            setViewModel((com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, including a lone 0x1 left by a LiveData update that has not yet
            // been bound.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; 0x4 alone still passes the 0x7 test, so the state is
            // re-read as well.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The state LiveData is the only observed field and is registered at index 0, so its
        // changes arrive with localFieldId 0. Any other index is reported as unhandled.
        switch (localFieldId) {
            case 0: {
                return onViewStateChanged((androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState>) object, fieldId);
            }
        }
        return false;
    }
    private boolean onViewStateChanged(androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState> ViewStateChanged, int fieldId) {
        // Only fieldId 0 sets bit 0x1 and returns true, which tells the binding a rebind is
        // needed. Other ids return false and leave the flags alone.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {
            // Taking and zeroing the word under the lock means a LiveData update arriving mid-bind
            // marks a fresh word and is bound on the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel viewModel = this.viewModel;
        // viewModel.stateLiveData.value
        com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState viewModelStateLiveDataValue = null;
        // viewModel.stateLiveData.value.dialogContent
        com.elnoro.phoenix.ema.util.ui.AlertDialogContent viewModelStateLiveDataValueDialogContent = null;
        // viewModel.stateLiveData
        androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState> viewModelStateLiveData = null;

        // Example: a LiveData emission leaves the word at 0x1, and 0x1 & 0x7 is nonzero, so this
        // block re-reads the value and its dialogContent. If the view model, the LiveData or its
        // value is null, dialogContent stays null.
        if ((dirtyFlags & 0x7L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.stateLiveData
                        viewModelStateLiveData = viewModel.getStateLiveData();
                    }
                    // Runs even when the LiveData is null, so slot 0 stops following the previous
                    // LiveData when the view model is cleared or replaced.
                    updateLiveDataRegistration(0, viewModelStateLiveData);
                    if (viewModelStateLiveData != null) {
                        // read viewModel.stateLiveData.value
                        viewModelStateLiveDataValue = viewModelStateLiveData.getValue();
                    }
                    if (viewModelStateLiveDataValue != null) {
                        // read viewModel.stateLiveData.value.dialogContent
                        viewModelStateLiveDataValueDialogContent = viewModelStateLiveDataValue.getDialogContent();
                    }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Shares the 0x7 mask with the block above, so it runs on every pass that recomputed
            // dialogContent, including when that content is null. The positive, negative and
            // dismiss callbacks are passed with it.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.showAlertDialog(this.rootLayout, viewModelStateLiveDataValueDialogContent, positiveDialogListener, null, negativeDialogListener, dialogDismissListener, null);
        }
        // Only the full-pass bit reaches this block. Listeners, link texts and the message are set
        // once after invalidateAll, not on each state change.
        if ((dirtyFlags & 0x4L) != 0) {
            this.emailInputEditText.setOnFocusChangeListener(this.emailFocusListener);
            // Each link label is read from a string resource and paired with its own click
            // callback: 7 for forgot password, 8 for need help and 12 for retrieve account.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setLinkToTextView(this.forgotPasswordText, forgotPasswordText.getResources().getString(R.string.sign_in_forgot_your_password_label), this.forgotPasswordClickListener, null, null);
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setLinkToTextView(this.needHelpText, needHelpText.getResources().getString(R.string.sign_in_need_help_contact_us_label), this.needHelpClickListener, null, null);
            this.passwordInputEditText.setOnFocusChangeListener(this.passwordFocusListener);
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setLinkToTextView(this.retrieveDigitalAccountText, retrieveDigitalAccountText.getResources().getString(R.string.sign_in_retrieve_your_digital_account_label), this.retrieveAccountClickListener, null, null);
            this.signInButton.setOnClickListener(this.signInClickListener);
            // chipOne gets callback 9, chipTwo 11 and chipThree 10, so the onClick cases do not
            // follow chip order.
            this.chipOne.setOnClickListener(this.printChipClickListener);
            this.chipTwo.setOnClickListener(this.digitalChipClickListener);
            this.chipThree.setOnClickListener(this.thirdChipClickListener);
            // sign_in_msg is formatted with the app_name string as its argument, then set as the
            // text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.signInMsgText, String.format(signInMsgText.getResources().getString(R.string.sign_in_msg), signInMsgText.getResources().getString(R.string.app_name)));
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // emailInputLayout != null
        boolean emailInputLayoutJavaLangObjectNull = false;
        // emailInputLayout.editText.getText()
        android.text.Editable emailInputLayoutEditTextGetText = null;
        // emailInputLayout
        com.google.android.material.textfield.TextInputLayout emailInputLayout = null;
        // passwordInputLayout.editText.getText()
        android.text.Editable passwordInputLayoutEditTextGetText = null;
        // passwordInputLayout != null
        boolean passwordInputLayoutJavaLangObjectNull = false;
        // passwordInputLayout
        com.google.android.material.textfield.TextInputLayout passwordInputLayout = null;

        // Each case re-reads this.viewModel and skips the call when it is null, so a click before
        // setViewModel does nothing. Ids not listed, such as the dialog ids, fall through with no
        // action.
        switch(sourceId) {
            case 7:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onForgotPasswordClick();
                }
                break;
            case 8:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 8 comes from the need-help link's callback.
                    viewModel.onNeedHelpClick();
                }
                break;
            case 9:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 9 belongs to chipOne's listener, the Facebook chip.
                    viewModel.onFacebookClick();
                }
                break;
            case 10:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 10 comes from chipThree's callback.
                    viewModel.onTwitterClick();
                }
                break;
            case 11:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 11 comes from chipTwo's callback.
                    viewModel.onGoogleClick();
                }
                break;
            case 12:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 12 comes from the retrieve-account link's callback.
                    viewModel.onRetrievePrintSubscription();
                }
                break;
            case 6:
                // viewModel
                viewModel = this.viewModel;

                // Sign-in needs both texts. The email is read and converted first, then the
                // password, and a null at any step on either field (layout, edit text or text)
                // cancels the call with no error.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    emailInputLayout = this.emailInputLayout;

                    emailInputLayoutJavaLangObjectNull = (emailInputLayout) != (null);
                    if (emailInputLayoutJavaLangObjectNull) {

                        emailInputLayout.getEditText();

                        if (((emailInputLayout.getEditText()) != (null))) {
                            // read emailInputLayout.editText.getText()
                            emailInputLayoutEditTextGetText = emailInputLayout.getEditText().getText();

                            if ((emailInputLayoutEditTextGetText) != (null)) {
                                // Held as a String so it stays fixed while the password chain is
                                // checked.
                                String email = emailInputLayoutEditTextGetText.toString();

                                passwordInputLayout = this.passwordInputLayout;

                                passwordInputLayoutJavaLangObjectNull = (passwordInputLayout) != (null);
                                if (passwordInputLayoutJavaLangObjectNull) {

                                    passwordInputLayout.getEditText();

                                    if (((passwordInputLayout.getEditText()) != (null))) {
                                        // read passwordInputLayout.editText.getText()
                                        passwordInputLayoutEditTextGetText = passwordInputLayout.getEditText().getText();

                                        if ((passwordInputLayoutEditTextGetText) != (null)) {
                                            // Both strings go as typed, for example an empty
                                            // string for a blank field.
                                            viewModel.signIn(email, passwordInputLayoutEditTextGetText.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
    @Override
    public final void onFocusChange(int sourceId, android.view.View callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel viewModel = this.viewModel;
        // passwordInputLayout.editText.getText()
        android.text.Editable passwordInputLayoutEditTextGetText = null;
        // passwordInputLayout
        com.google.android.material.textfield.TextInputLayout passwordInputLayout = null;
        // emailInputLayout.editText.getText()
        android.text.Editable emailInputLayoutEditTextGetText = null;
        // emailInputLayout
        com.google.android.material.textfield.TextInputLayout emailInputLayout = null;

        // Source 5 is the password field's listener and 4 the email field's. Each passes the
        // field's current text and the focus flag it received, after the same null chain used for
        // sign-in.
        switch(sourceId) {
            case 5:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    passwordInputLayout = this.passwordInputLayout;

                    if ((passwordInputLayout) != (null)) {

                        passwordInputLayout.getEditText();

                        if (((passwordInputLayout.getEditText()) != (null))) {
                            // read passwordInputLayout.editText.getText()
                            passwordInputLayoutEditTextGetText = passwordInputLayout.getEditText().getText();

                            if ((passwordInputLayoutEditTextGetText) != (null)) {
                                // The focus flag is forwarded unchanged, so the view model sees
                                // both focus gain and loss.
                                viewModel.onPasswordFocusChange(passwordInputLayoutEditTextGetText.toString(), callbackArg_1);
                            }
                        }
                    }
                }
                break;
            case 4:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    emailInputLayout = this.emailInputLayout;

                    if ((emailInputLayout) != (null)) {

                        emailInputLayout.getEditText();

                        if (((emailInputLayout.getEditText()) != (null))) {
                            // read emailInputLayout.editText.getText()
                            emailInputLayoutEditTextGetText = emailInputLayout.getEditText().getText();

                            if ((emailInputLayoutEditTextGetText) != (null)) {
                                viewModel.onEmailFocusChange(emailInputLayoutEditTextGetText.toString(), callbackArg_1);
                            }
                        }
                    }
                }
                break;
        }
    }
    @Override
    public final void onDialogButton(int sourceId, android.content.DialogInterface dialog, int buttonType, int which) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel viewModel = this.viewModel;

        // Source 3 is the positive button, which also forwards which. Source 1 is the negative
        // button, which sends only the root context. Any other id does nothing.
        switch(sourceId) {
            case 3:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // The context comes from the root view, so this call needs a bound root.
                    viewModel.onDialogPositiveClick(getRoot().getContext(), which);
                }
                break;
            case 1:
                // viewModel
                viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onDialogNegativeClick(getRoot().getContext());
                }
                break;
        }
    }
    @Override
    public final void handleDialogDismiss(int sourceId, android.content.DialogInterface dialog) {
        // localize variables for thread safety
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // sourceId is not examined because the dismiss callback with id 2 is the only source. Any
        // dismissal calls hideLoading once a view model is set.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.hideLoading();
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.stateLiveData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
