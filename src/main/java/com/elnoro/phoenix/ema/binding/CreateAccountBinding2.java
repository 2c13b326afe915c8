/*
 * Binds the create-account screen to a CreateAccountViewModel and routes the screen's clicks,
 * checkbox toggles, text links and dialog events back to it. The constructor maps the layout's
 * views into an eleven-slot array, clears their tags, builds eight callback objects that each
 * carry a numeric id, and calls invalidateAll. Setting the view model, or a change to its data
 * LiveData, sets a bit in mDirtyFlags and requests a rebind. executeBindings then takes and clears
 * those bits under the same lock and pushes the current view state into the views. Each callback
 * method picks its action by id and does nothing while the view model is null.
 */
package com.elnoro.phoenix.ema.binding;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.elnoro.phoenix.ema.generated.callback.BindingClickListener;
import com.elnoro.phoenix.ema.generated.callback.CheckedChangeCallback;
import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.elnoro.phoenix.ema.generated.callback.DismissCallback;
import com.elnoro.phoenix.ema.generated.callback.ProgressCallback;
import com.elnoro.phoenix.ema.generated.callback.TextLinkCallback;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.util.ui.DialogDismissListener;
import com.elnoro.phoenix.ema.util.ui.DialogSelectionListener;
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel;
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewState;
import com.miamiherald.droid.dolphinsfball.R;

import java.util.List;

import kotlin.Pair;


public class CreateAccountBinding2 extends CreateAccountBinding implements ClickCallback.ClickCallbackListener,
        CheckedChangeCallback.CheckedChangeCallbackListener, BindingClickListener.ClickHandler,
        TextLinkCallback.TextLinkCallbackListener, ProgressCallback.ProgressCallbackListener,
        DismissCallback.DismissCallbackListener {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to slots 7 to 10 of the binding array. The constructor reads slots 0 to 6 for
     * the remaining views, so mapBindings needs eleven slots.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.signInFooterLinearLayout, 8);
        sViewsWithIds.put(R.id.nestedScrollView, 9);
        sViewsWithIds.put(R.id.titleTextView, 10);
    }

    // views
    private final CoordinatorLayout rootCoordinator;
    private final ConstraintLayout footerLayout;
    // listeners
    private final View.OnClickListener signInClickListener;
    /**
     * Each listener below carries the id that onClick, handleCheckedChange,
     * onDialogButton, handleTextLink, handleProgress or handleDismiss switches on; an id must
     * stay in step with the case that handles it.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private final DialogSelectionListener contentActionListener;
    private final DialogSelectionListener secondaryActionListener;
    private final com.klinker.android.link_builder.Link.OnClickListener planItemListener;
    private final View.OnClickListener textLinkListener;
    private final com.elnoro.phoenix.ema.util.ui.ProgressCallback progressListener;
    private final DialogDismissListener dismissListener;

    public CreateAccountBinding2(DataBindingComponent bindingComponent, View root) {
        // Eleven must stay one more than the highest slot the constructor reads, which is 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, sViewsWithIds));
    }

    private CreateAccountBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields. It covers only the view model's data LiveData,
        // registered as local field 0 in executeBindings.
        super(bindingComponent, root, 1
                , (CheckBox) bindings[4]
                , (Button) bindings[6]
                , (TextView) bindings[5]
                , (TextView) bindings[3]
                , (NestedScrollView) bindings[9]
                , (LinearLayout) bindings[8]
                , (TextView) bindings[1]
                , (TextView) bindings[10]
                , (Toolbar) bindings[7]
        );
        // Each view taken from the array has its tag cleared; setRootTag below then associates the
        // root with this binding.
        this.termsCheckBox.setTag(null);
        this.continueButton.setTag(null);
        this.titleTextView.setTag(null);
        this.messageTextView.setTag(null);
        this.rootCoordinator = (CoordinatorLayout) bindings[0];
        this.rootCoordinator.setTag(null);
        this.footerLayout = (ConstraintLayout) bindings[2];
        this.footerLayout.setTag(null);
        this.errorTextView.setTag(null);
        setRootTag(root);
        // listeners
        signInClickListener = new ClickCallback(this, 8);
        // Id 6 is the terms checkbox. handleCheckedChange ignores the id because this is the only
        // checked-change callback here.
        checkedChangeListener = new CheckedChangeCallback(this, 6);
        // Ids 4 and 1 are the dialog's content and secondary buttons. onDialogButton tells them
        // apart, calling handleAction for 4 and onMaybeLaterClick for 1.
        contentActionListener = new BindingClickListener(this, 4);
        secondaryActionListener = new BindingClickListener(this, 1);
        // Id 7 covers the links in titleTextView; handleTextLink passes the clicked link string on
        // to openExternalLink.
        planItemListener = new TextLinkCallback(this, 7);
        // Id 5 is the footer link in errorTextView, which calls showSignInPrompt.
        textLinkListener = new ClickCallback(this, 5);
        // Ids 3 and 2 reach handleProgress and handleDismiss. Each is the only callback of its
        // kind here, so neither method reads sourceId.
        progressListener = new ProgressCallback(this, 3);
        dismissListener = new DismissCallback(this, 2);
        // Invalidate all
        invalidateAll();
    }

    /**
     * Sets bit 0x2 and requests a rebind; 6 is the same variable id that setVariable accepts. No
     * view changes until executeBindings runs.
     */
    @Override
    public void setViewModel(CreateAccountViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Only variable id 6 is known; any other id returns false and binds nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (6 == variableId) {
            setViewModel((CreateAccountViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * True while any bit is set. After the constructor that means at least 0x4 until the first
     * binding pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Assigns 0x4 rather than ORing it in. No pending change is lost, because 0x4 alone makes
     * executeBindings rebuild every value and also reattach the listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Local field 0 is the data LiveData registered in executeBindings; other ids are ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelData((LiveData<CreateAccountViewState>) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 means the LiveData value changed. Setting 0x1 and returning true leads to a
     * rebind that refreshes view values without reattaching listeners.
     */
    private boolean onChangeViewModelData(LiveData<CreateAccountViewState> ViewModelData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits: 0x1 means data changed, 0x2 means the view model was replaced, 0x4 means full
     * invalidation. Example: after construction the flags are 0x4, so the first pass reads the
     * state and attaches listeners. A later setViewModel leaves 0x2, and since 0x2 & 0x4 is 0,
     * only the view values are refreshed.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing together under the lock means a change that arrives during binding
        // sets fresh bits for another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<CreateAccountViewState> viewModelData = null;
        AlertDialogContent viewModelDataDialogContent = null;
        CreateAccountViewModel viewModel = this.viewModel;
        CreateAccountViewState viewModelDataValue = null;
        List<Pair<String, String>> viewModelDataUrls = null;
        int viewmodelDataMarketNameIsEmptyViewGONEViewVISIBLE = 0;
        String messageTextViewAndroidStringCreateAccountDescriptionViewModelDataMarketName = null;
        String viewModelDataMarketName = null;
        boolean viewmodelDataMarketNameIsEmpty = false;
        boolean viewModelDataAgreementsChecked = false;

        long viewModelDataJavaLangObjectNull = dirtyFlags & 7;
        if (viewModelDataJavaLangObjectNull != 0) {

            // With a null view model, the registration below is given null. Every value then keeps
            // its default: no market name, unchecked agreements, no urls and no dialog content.
            if (viewModel != null) {
                // read viewModel.data
                viewModelData = viewModel.getData();
            }
            // Registering on every pass keeps local field 0 pointed at whichever LiveData the
            // current view model returns, so onFieldChange hears about that one's changes.
            updateLiveDataRegistration(0, viewModelData);

            if (viewModelData != null) {
                // read viewModel.data.value
                viewModelDataValue = viewModelData.getValue();
            }

            if (viewModelDataValue != null) {
                // read viewModel.data.value.marketName
                viewModelDataMarketName = viewModelDataValue.getMarketName();
                // read viewModel.data.value.agreementsChecked
                viewModelDataAgreementsChecked = viewModelDataValue.getAgreementsChecked();
                // read viewModel.data.value.urls
                viewModelDataUrls = viewModelDataValue.getUrls();
                // read viewModel.data.value.dialogContent
                viewModelDataDialogContent = viewModelDataValue.getDialogContent();
            }

            // read TextUtils.isEmpty(viewModel.data.value.marketName)
            viewmodelDataMarketNameIsEmpty = TextUtils.isEmpty(viewModelDataMarketName);
            if((viewModelDataJavaLangObjectNull) != 0) {
                if(viewmodelDataMarketNameIsEmpty) {
                    dirtyFlags |= 0x10L;
                }
                else {
                    dirtyFlags |= 0x8L;
                }
            }
            // read TextUtils.isEmpty(viewModel.data.value.marketName) ? View.GONE : View.VISIBLE
            viewmodelDataMarketNameIsEmptyViewGONEViewVISIBLE = ((viewmodelDataMarketNameIsEmpty) ? (View.GONE) : (View.VISIBLE));

            // read messageTextView.getResources().getString(R.string.create_account_description, viewModel.data.value.marketName)
            messageTextViewAndroidStringCreateAccountDescriptionViewModelDataMarketName = messageTextView.getResources().getString(R.string.create_account_description, viewModelDataMarketName);
        }
        // Only a full invalidation attaches the listeners and the footer link. The callback
        // objects never change and read this.viewModel when fired, so a new view model needs no
        // reattachment.
        if ((dirtyFlags & 0x4L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.termsCheckBox, checkedChangeListener, null);
            this.continueButton.setOnClickListener(signInClickListener);
            // The link label comes from create_account_sign_in_footer_link_label and the
            // surrounding text from create_account_sign_in_footer_label; clicks go to id 5.
            BindingAdaptersKt.setLinkToTextView(this.errorTextView, this.errorTextView.getResources().getString(R.string.create_account_sign_in_footer_link_label), textLinkListener, null, this.errorTextView.getResources().getString(R.string.create_account_sign_in_footer_label));
        }
        if ((dirtyFlags & 0x7) != 0) {
            // The button is enabled only while agreementsChecked is true, so a null state leaves
            // it disabled.
            this.continueButton.setEnabled(viewModelDataAgreementsChecked);
            BindingAdaptersKt.setLinksToTextView(this.titleTextView, viewModelDataUrls, planItemListener, null);
            TextViewBindingAdapter.setText(this.messageTextView, messageTextViewAndroidStringCreateAccountDescriptionViewModelDataMarketName);
            // Called on each rebind with the current dialogContent, which may be null.
            BindingAdaptersKt.showAlertDialogWithDismissCallback(this.rootCoordinator, viewModelDataDialogContent, contentActionListener, null, secondaryActionListener, progressListener, dismissListener);
            // An empty or null marketName gives GONE; any non-empty name gives VISIBLE.
            this.footerLayout.setVisibility(viewmodelDataMarketNameIsEmptyViewGONEViewVISIBLE);
        }
    }

    /**
     * Only ids 5 and 8 do anything, and only while the view model is non-null.
     */
    @Override
    public final void onClick(int id, View view) {
        switch (id) {
            case 5: {

                CreateAccountViewModel viewModel = this.viewModel;
                if ((viewModel != null)) {
                    // viewModel != null
                    viewModel.showSignInPrompt();
                }
                break;
            }
            case 8: {

                CreateAccountViewModel viewModel = this.viewModel;
                if ((viewModel != null)) {
                    // viewModel != null
                    viewModel.onCreateAccountGoogleClick();
                }
                break;
            }
        }

    }


    /**
     * The checked state is forwarded to setLoading unchanged.
     */
    @Override
    public final void handleCheckedChange(int sourceId, CompoundButton view, boolean isChecked) {
        CreateAccountViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.setLoading(isChecked);
        }
    }

    /**
     * The dialog's id argument, not which, is forwarded together with the root view's context.
     */
    @Override
    public final void onDialogButton(int sourceId, DialogInterface dialog, int which, int id) {
        switch (sourceId) {
            case 1: {

                CreateAccountViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;
                android.content.Context viewRootGetContext = null;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read getRoot().getContext()
                    viewRootGetContext = getRoot().getContext();

                    viewModel.onMaybeLaterClick(viewRootGetContext, id);
                }
                break;
            }
            case 4: {

                CreateAccountViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;
                android.content.Context viewRootGetContext = null;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read getRoot().getContext()
                    viewRootGetContext = getRoot().getContext();

                    viewModel.handleAction(viewRootGetContext, id);
                }
                break;
            }
        }
    }


    @Override
    public final void handleTextLink(int sourceId, String link) {
        CreateAccountViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;
        android.content.Context viewRootGetContext = null;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            // read getRoot().getContext()
            viewRootGetContext = getRoot().getContext();

            viewModel.openExternalLink(viewRootGetContext, link);
        }
    }

    @Override
    public final void handleProgress(int sourceId, int id) {
        CreateAccountViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.handleDialogAction(id);
        }
    }

    /**
     * Reads dialogContent at the moment of dismissal, not the content that was shown. If the
     * model, its data, the state or the dialog content is null, nothing happens; otherwise its
     * requestCode goes to onRetryClick.
     */
    @Override
    public final void handleDismiss(int sourceId, DialogInterface dialog) {
        CreateAccountViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;
        LiveData<CreateAccountViewState> viewModelData = null;
        int viewModelDataValueDialogContentRequestCode = 0;
        CreateAccountViewState viewModelDataValue = null;
        android.content.Context viewRootGetContext = null;
        AlertDialogContent viewModelDataValueDialogContent = null;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            // read viewModel.data
            viewModelData = viewModel.getData();

            // null check
            viewModelJavaLangObjectNull = (viewModelData) != (null);
            if (viewModelJavaLangObjectNull) {

                // read viewModel.data.value
                viewModelDataValue = viewModelData.getValue();

                // null check
                viewModelJavaLangObjectNull = (viewModelDataValue) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.data.value.dialogContent
                    viewModelDataValueDialogContent = viewModelDataValue.getDialogContent();

                    // null check
                    viewModelJavaLangObjectNull = (viewModelDataValueDialogContent) != (null);
                    if (viewModelJavaLangObjectNull) {

                        // read viewModel.data.value.dialogContent.requestCode
                        viewModelDataValueDialogContentRequestCode = viewModelDataValueDialogContent.getRequestCode();

                        // read getRoot().getContext()
                        viewRootGetContext = getRoot().getContext();

                        viewModel.onRetryClick(viewRootGetContext, viewModelDataValueDialogContentRequestCode);
                    }
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
