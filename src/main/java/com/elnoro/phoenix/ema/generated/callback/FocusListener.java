package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the focus change of one bound view to its binding, with the id the binding gave it.
 */
public final class FocusListener implements android.view.View.OnFocusChangeListener {
    final FocusListener.FocusHandler mListener;
    /**
     * The id tells the one handler which bound view gained or lost focus.
     */
    final int mSourceId;

    public FocusListener(FocusListener.FocusHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onFocusChange(android.view.View callbackArg_0, boolean callbackArg_1) {
        mListener.onFocusChange(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface FocusHandler {
        void onFocusChange(int sourceId, android.view.View callbackArg_0, boolean callbackArg_1);
    }
}
