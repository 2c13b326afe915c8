/*
 * Base for the stop-panel binding. It keeps the action button and message view from the
 * constructor, and holds the panel text and the paywall view model, whose setters a subclass
 * implements to store them and trigger a rebind.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.paywall.PaywallViewModel;

public abstract class AbstractStopPanelBinding extends ViewDataBinding {

    public final Button actionButton;
    public final TextView messageView;
    // variables
    protected String stopPanelText;
    protected PaywallViewModel stopPanelActions;

    /**
     * Of the five views passed, only actionButton and messageView are stored.
     */
    protected AbstractStopPanelBinding(Object bindingComponent, View root, int localFieldCount, TextView completeSubscriptionLabel, Button actionButton, ImageView imageView, TextView message, TextView messageView) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.messageView = messageView;
    }

    public abstract void setStopPanelActions(PaywallViewModel stopPanelActions);

    public abstract void setStopPanelText(String stopPanelText);

    public PaywallViewModel getStopPanelActions() {
        return stopPanelActions;
    }

    public String getStopPanelText() {
        return stopPanelText;
    }

}
