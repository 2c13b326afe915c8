package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the click of one bound view to its binding, with the id the binding gave it.
 */
public final class ClickCallback implements android.view.View.OnClickListener {
    final ClickCallback.ClickCallbackListener mListener;
    /**
     * The id tells the one handler which bound view was clicked.
     */
    final int mSourceId;

    public ClickCallback(ClickCallback.ClickCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallbackListener {
        void onClick(int sourceId, android.view.View callbackArg_0);
    }
}
