/*
 * Binds one subscription item layout to three variables: a product/SKU-details pair, a description
 * text and a price text. Each setter stores its value, sets its own dirty bit (1, 2 or 4) and
 * requests a rebind, while invalidateAll sets bit 8. executeBindings recomputes and writes only
 * the views whose inputs are dirty. The description and its visibility go to titleView, the price
 * text goes to purchaseButton, and the product title goes to priceView. No observables are
 * registered, so changes arrive only through the setters.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import arrow.core.Option;

import com.android.billingclient.api.SkuDetails;
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product;

import kotlin.Pair;

public class SubscriptionItemBindingImpl extends SubscriptionItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final ConstraintLayout rootLayout;
    // bit set of the bindings that still have to be evaluated
    private long mDirtyFlags = -1L;

    public SubscriptionItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public void setSubscriptionProduct(Pair<Product, SkuDetails> subscription) {
        this.mSubscriptionProduct = subscription;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setDescriptionText(String descriptionText) {
        this.mDescriptionText = descriptionText;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Ids 4, 5 and 2 are the subscription, description and price variables; any other id is not a
     * variable of this layout.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 4: setSubscriptionProduct((Pair<Product, SkuDetails>) variable); return true;
            case 5: setDescriptionText((String) variable); return true;
            case 2: setPriceText((String) variable); return true;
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
            // Bit 8 falls within all three masks (9, 10 and 12), so a full invalidation rewrites
            // every view.
            mDirtyFlags = 8;
        }
        requestRebind();
    }

    private SubscriptionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 matches that nothing is observed; the three mapped views are
        // handed to the base class and their binding tags cleared below.
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (Button) bindings[2]
                , (TextView) bindings[1]
        );

        titleView.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        purchaseButton.setTag(null);
        priceView.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void setPriceText(String priceText) {
        this.mPriceText = priceText;
        synchronized (this) {
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData or observable fields are registered, so there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        // variables
        long dirtyFlags;
        Pair<Product, SkuDetails> subscription;
        String descriptionText;
        String priceText;

        // resolved values
        String title = null;
        Product companion_Product = null;
        Option<String> withTitle = null;
        boolean descriptionTextIsEmpty = false;
        int titleViewVisibility = 0;

        // resolve dirty flags and then reset them
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        // resolve vars
        subscription = this.mSubscriptionProduct;
        descriptionText = this.mDescriptionText;
        priceText = this.mPriceText;

        // Mask 9 means bit 1 (subscription) or bit 8. A null pair, a null product or a null Option
        // all leave title null.
        long p = dirtyFlags & 9L;
        // based on dirtyFlags and vars, resolve values directly
        if (p != 0L) {
            if (subscription != null) {
                companion_Product = subscription.getFirst();
            }
            if (companion_Product != null) {
                withTitle = companion_Product.getTitle();
            }
            if (withTitle != null) {
                // orNull gives the wrapped title, or null when the Option is empty.
                title = withTitle.orNull();
            }
        }

        // Mask 10 means bit 2 (description) or bit 8.
        p = dirtyFlags & 10L;
        if (p != 0L) {
            if (descriptionText != null) {
                descriptionTextIsEmpty = descriptionText.isEmpty();
            }
            if (p != 0L) {
                dirtyFlags |= (descriptionTextIsEmpty) ? 32 : 16;
            }
            // Example: a description of "" gives isEmpty true, so titleView gets 8 (View.GONE);
            // "Monthly" or a null description leaves it at 0 (View.VISIBLE), and a null
            // description also sets null text.
            if (descriptionTextIsEmpty)
                titleViewVisibility = 8;
            else
                titleViewVisibility = 0;
        }
        // Mask 12 means bit 4 (price) or bit 8.
        p = dirtyFlags & 12L;

        // Each write uses the same mask that produced its value, so a view is touched only when
        // its input was recomputed, and the unused defaults are never written.
        if ((dirtyFlags & 10L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, descriptionText);
            this.titleView.setVisibility(titleViewVisibility);
        }
        if (p != 0L) {
            TextViewBindingAdapter.setText(this.purchaseButton, priceText);
        }
        // The product title, or null, is written to priceView whenever the subscription or
        // everything changed.
        if ((dirtyFlags & 9L) != 0L) {
            TextViewBindingAdapter.setText(this.priceView, title);
        }
    }
}
