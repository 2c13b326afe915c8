/*
 * Binds the purchase screen to a PurchaseViewModel: caption text, plans list, footer visibility,
 * an alert dialog, and the privacy-policy and terms-of-use links. The constructor maps fifteen
 * view slots, clears their tags, builds five id-tagged callbacks and calls invalidateAll. A new
 * view model, or a change to its data LiveData, sets dirty bits and requests a rebind.
 * executeBindings takes and clears the bits under a lock, reads the current PurchaseViewState and
 * writes it into the views. Clicks and dialog events reread the state when they fire and call the
 * matching view-model method, doing nothing if any step of that chain is null.
 */
package com.elnoro.phoenix.ema.binding;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.appbar.AppBarLayout;
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product;
import com.elnoro.phoenix.ema.generated.callback.BindingClickListener;
import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.elnoro.phoenix.ema.generated.callback.DialogDismissCallback;
import com.elnoro.phoenix.ema.generated.callback.DismissCallback;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.util.ui.DialogDismissListener;
import com.elnoro.phoenix.ema.util.ui.DialogSelectionListener;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState;
import com.miamiherald.droid.dolphinsfball.R;

import java.util.List;

import kotlin.Pair;

public class PurchaseBinding extends AbstractPurchaseBinding implements ClickCallback.ClickCallbackListener,
        BindingClickListener.ClickHandler, DismissCallback.DismissCallbackListener,
        DialogDismissCallback.DialogDismissCallbackListener {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Holds slots 7 to 14 for the views found by id. The constructor reads slots 0 to 6 directly,
     * making fifteen in all.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.noConnectionItem, 7);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.nestedScrollView, 9);
        sViewsWithIds.put(R.id.titleTextView, 10);
        sViewsWithIds.put(R.id.divider, 11);
        sViewsWithIds.put(R.id.captionTextView, 12);
        sViewsWithIds.put(R.id.textView4, 13);
        sViewsWithIds.put(R.id.loading_indicator, 14);
    }

    // views
    private final CoordinatorLayout rootCoordinator;
    private final AppBarLayout appBarLayout;
    private final ConstraintLayout footerLayout;
    // listeners
    private final View.OnClickListener privacyPolicyListener;
    /**
     * Id 3, dispatched to onDialogButton, which does not check the id.
     */
    private final DialogSelectionListener contentActionListener;
    private final DialogDismissListener dismissListener;
    private final View.OnClickListener termsOfUseListener;
    private final DialogInterface.OnDismissListener dialogDismissListener;

    public PurchaseBinding(DataBindingComponent bindingComponent, View root) {
        // Fifteen is one more than the highest slot used, 14, which holds the loading indicator.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, includes, sViewsWithIds));
    }

    private PurchaseBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow AbstractPurchaseBinding's parameter order. The 1 is the count of
        // observed fields: the data LiveData at local field 0.
        super(bindingComponent, root, 1
                , (TextView) bindings[12]
                , (TextView) bindings[3]
                , (View) bindings[11]
                , (FrameLayout) bindings[14]
                , (NestedScrollView) bindings[9]
                , (View) bindings[7]
                , (TextView) bindings[6]
                , (RecyclerView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[13]
                , (TextView) bindings[10]
                , (Toolbar) bindings[8]
        );
        // Tags of the mapped views are cleared. The root, the app bar and the footer are kept in
        // fields of this class.
        this.captionView.setTag(null);
        this.rootCoordinator = (CoordinatorLayout) bindings[0];
        this.rootCoordinator.setTag(null);
        this.appBarLayout = (AppBarLayout) bindings[1];
        this.appBarLayout.setTag(null);
        this.footerLayout = (ConstraintLayout) bindings[2];
        this.footerLayout.setTag(null);
        this.privacyPolicyView.setTag(null);
        this.plansRecycler.setTag(null);
        this.termsOfUseView.setTag(null);
        setRootTag(root);
        // listeners
        privacyPolicyListener = new ClickCallback(this, 5);
        contentActionListener = new BindingClickListener(this, 3);
        // Id 1 is routed to handleDismiss, which calls openSignInSettings.
        dismissListener = new DismissCallback(this, 1);
        // Id 4 is the terms-of-use link; onClick handles it by opening termsOfUseUrl.
        termsOfUseListener = new ClickCallback(this, 4);
        // Id 2 is the dialog's own dismiss listener, routed to handleDialogDismiss and
        // openAccountSettings. Ids 1 and 2 reach different methods, so neither method checks
        // sourceId.
        dialogDismissListener = new DialogDismissCallback(this, 2);
        // Invalidate all
        invalidateAll();
    }

    /**
     * Bit 0x2 makes the next pass reread the state from the new model and move the LiveData
     * registration to its data.
     */
    @Override
    public void setViewModel(PurchaseViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Fired by the id 2 dismiss listener. Reads requestCode from the dialogContent current at
     * dismissal and passes it to openAccountSettings, stopping quietly at the first null.
     */
    @Override
    public final void handleDialogDismiss(int sourceId, DialogInterface dialog) {
        PurchaseViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;
        LiveData<PurchaseViewState> viewModelData = null;
        android.content.Context viewRootGetContext = null;
        PurchaseViewState viewModelDataValue = null;
        AlertDialogContent viewModelDataValueDialogContent = null;
        int viewModelDataValueDialogContentRequestCode = 0;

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

                        viewModel.openAccountSettings(viewRootGetContext, viewModelDataValueDialogContentRequestCode);
                    }
                }
            }
        }
    }

    /**
     * Id 6 is the view model variable; any other id is not a variable of this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 6) {
            setViewModel((PurchaseViewModel) variable);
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
     * Overwrites the flags with 0x4 rather than adding it. That bit alone satisfies the 0x7 mask,
     * so pending 0x1 or 0x2 changes are still rebound.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Only local field 0, the data LiveData, is observed; any other id is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelData((LiveData<PurchaseViewState>) object, fieldId);
        }
        return false;
    }

    /**
     * Marks 0x1 for a value change (field id 0). Returning true asks for a rebind, which refreshes
     * view values but not the link listeners.
     */
    private boolean onChangeViewModelData(LiveData<PurchaseViewState> ViewModelData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits 0x1, 0x2 and 0x4 come from the setters. Higher bits are only set on the local copy
     * during this pass, where 0x8 marks a non-empty marketName and gates reading the loading flag.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags together lets a change that lands mid-pass queue its own
        // rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelDataValueLoadingValueGONEViewVISIBLE = 0;
        boolean viewModelDataValueIsLoadingValue = false;
        LiveData<PurchaseViewState> viewModelData = null;
        List<Pair<Product, SkuDetails>> viewModelDataValueProducts = null;
        PurchaseViewModel viewModel = this.viewModel;
        PurchaseViewState viewModelDataValue = null;
        String viewModelDataValueMarketUrl = null;
        String captionViewAndroidStringPurchaseDescriptionViewModelDataValueMarketUrl = null;
        AlertDialogContent viewModelDataValueDialogContent = null;
        boolean viewmodelDataValueMarketNameIsEmpty = false;
        String viewModelDataValueMarketName = null;

        long viewModelDataJavaLangObjectNull = dirtyFlags & 7;
        if (viewModelDataJavaLangObjectNull != 0) {

            // A null model leaves data, state and every read value at their defaults. The caption
            // is then built from a null marketUrl and the footer is hidden.
            if (viewModel != null) {
                // read viewModel.data
                viewModelData = viewModel.getData();
            }
            // The registration follows whatever LiveData the current model returns, or null when
            // there is none.
            updateLiveDataRegistration(0, viewModelData);

            if (viewModelData != null) {
                // read viewModel.data.value
                viewModelDataValue = viewModelData.getValue();
            }

            if (viewModelDataValue != null) {
                // read viewModel.data.value.marketUrl
                viewModelDataValueMarketUrl = viewModelDataValue.getMarketUrl();
                // read viewModel.data.value.dialogContent
                viewModelDataValueDialogContent = viewModelDataValue.getDialogContent();
                // read viewModel.data.value.products
                viewModelDataValueProducts = viewModelDataValue.getProducts();
                // read viewModel.data.value.marketName
                viewModelDataValueMarketName = viewModelDataValue.getMarketName();
            }

            // read captionView.getResources().getString(R.string.purchase_description, viewModel.data.value.marketUrl)
            captionViewAndroidStringPurchaseDescriptionViewModelDataValueMarketUrl = captionView.getResources().getString(R.string.purchase_description, viewModelDataValueMarketUrl);
            // read TextUtils.isEmpty(viewModel.data.value.marketName)
            viewmodelDataValueMarketNameIsEmpty = TextUtils.isEmpty(viewModelDataValueMarketName);
            // Records the branch on the local flags: 0x8 when marketName is non-empty, 0x10 when
            // it is null or empty.
            if((viewModelDataJavaLangObjectNull) != 0) {
                if(viewmodelDataValueMarketNameIsEmpty) {
                    dirtyFlags |= 0x10L;
                }
                else {
                    dirtyFlags |= 0x8L;
                }
            }
        }
        // The loading flag is read only when marketName is non-empty and the state is non-null;
        // otherwise it stays false here and is overridden below.
        if (((dirtyFlags & 0x8L) != 0) && (viewModelDataValue != null)) {

            // read viewModel.data.value.loadingValue
            viewModelDataValueIsLoadingValue = viewModelDataValue.getIsLoadingValue();
        }
        // An empty marketName forces loading to true. Examples: marketName "" gives GONE; "Foo"
        // with isLoadingValue false gives VISIBLE; "Foo" with true gives GONE; a null state has a
        // null name and so gives GONE.
        if ((viewModelDataJavaLangObjectNull) != 0) {

            // read TextUtils.isEmpty(viewModel.data.value.marketName) ? true : viewModel.data.value.loadingValue
            viewModelDataValueIsLoadingValue = ((viewmodelDataValueMarketNameIsEmpty) ? (true) : (viewModelDataValueIsLoadingValue));
            if((viewModelDataJavaLangObjectNull) != 0) {
                if(viewModelDataValueIsLoadingValue) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }
            // read viewModel.data.value.loadingValue ? View.GONE : View.VISIBLE
            viewModelDataValueLoadingValueGONEViewVISIBLE = ((viewModelDataValueIsLoadingValue) ? (View.GONE) : (View.VISIBLE));
        }
        // Runs on any of the three outer bits. showAlertDialog gets the current dialogContent,
        // possibly null, along with the content button (id 3), the dialog dismiss listener (id 2)
        // and the dismiss callback (id 1). The plans list receives the product and SkuDetails
        // pairs.
        if ((dirtyFlags & 0x7) != 0) {
            TextViewBindingAdapter.setText(this.captionView, captionViewAndroidStringPurchaseDescriptionViewModelDataValueMarketUrl);
            BindingAdaptersKt.showAlertDialog(this.rootCoordinator, viewModelDataValueDialogContent, contentActionListener, null, null, dialogDismissListener, dismissListener);
            this.footerLayout.setVisibility(viewModelDataValueLoadingValueGONEViewVISIBLE);
            BindingAdaptersKt.setAdapterData(this.plansRecycler, viewModelDataValueProducts);
        }
        // Only a full invalidation sets the two link texts. Their listeners read the view model
        // when clicked, so a new model needs no reattachment.
        if ((dirtyFlags & 0x4) != 0) {
            BindingAdaptersKt.setLinkToTextView(this.privacyPolicyView, this.privacyPolicyView.getResources().getString(R.string.purchase_privacy_policy), privacyPolicyListener, null, null);
            BindingAdaptersKt.setLinkToTextView(this.termsOfUseView, this.termsOfUseView.getResources().getString(R.string.purchase_terms_of_use), termsOfUseListener, null, null);
        }
    }

    /**
     * Ids 4 and 5 open termsOfUseUrl and privacyPolicyUrl from the state current at click time.
     * Any other id, or a null model, data or state, does nothing; the url itself is passed on
     * without a null check.
     */
    @Override
    public final void onClick(int id, View view) {
        switch (id) {
            case 4: {

                PurchaseViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;
                LiveData<PurchaseViewState> viewModelData = null;
                android.content.Context viewRootGetContext = null;
                PurchaseViewState viewModelDataValue = null;
                String viewModelDataValueTermsOfUseUrl = null;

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

                            // read viewModel.data.value.termsOfUseUrl
                            viewModelDataValueTermsOfUseUrl = viewModelDataValue.getTermsOfUseUrl();

                            // read getRoot().getContext()
                            viewRootGetContext = getRoot().getContext();

                            viewModel.openExternalLink(viewRootGetContext, viewModelDataValueTermsOfUseUrl);
                        }
                    }
                }
                break;
            }
            case 5: {

                PurchaseViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;
                LiveData<PurchaseViewState> viewModelData = null;
                android.content.Context viewRootGetContext = null;
                PurchaseViewState viewModelDataValue = null;
                String viewModelDataValuePrivacyPolicyUrl = null;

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

                            // read viewModel.data.value.privacyPolicyUrl
                            viewModelDataValuePrivacyPolicyUrl = viewModelDataValue.getPrivacyPolicyUrl();

                            // read getRoot().getContext()
                            viewRootGetContext = getRoot().getContext();

                            viewModel.openExternalLink(viewRootGetContext, viewModelDataValuePrivacyPolicyUrl);
                        }
                    }
                }
                break;
            }
        }
    }


    /**
     * The which and button id arguments are unread; the current dialog content's requestCode alone
     * picks the action in handleRequestCode.
     */
    @Override
    public final void onDialogButton(int sourceId, DialogInterface dialog, int which, int id) {
        PurchaseViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;
        LiveData<PurchaseViewState> viewModelData = null;
        android.content.Context viewRootGetContext = null;
        PurchaseViewState viewModelDataValue = null;
        AlertDialogContent viewModelDataValueDialogContent = null;
        int viewModelDataValueDialogContentRequestCode = 0;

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

                        viewModel.handleRequestCode(viewRootGetContext, viewModelDataValueDialogContentRequestCode);
                    }
                }
            }
        }
    }

    /**
     * Reached from the id 1 callback. It follows the same null chain as the other dialog handlers,
     * ending in openSignInSettings with the current requestCode.
     */
    @Override
    public final void handleDismiss(int sourceId, DialogInterface dialog) {
        PurchaseViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;
        LiveData<PurchaseViewState> viewModelData = null;
        android.content.Context viewRootGetContext = null;
        PurchaseViewState viewModelDataValue = null;
        AlertDialogContent viewModelDataValueDialogContent = null;
        int viewModelDataValueDialogContentRequestCode = 0;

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

                        viewModel.openSignInSettings(viewRootGetContext, viewModelDataValueDialogContentRequestCode);
                    }
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
