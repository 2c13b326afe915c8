package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the back key on a dialog of one bound view to its binding, with the id the binding gave it.
 */
public final class DismissCallback implements com.elnoro.phoenix.ema.util.ui.DialogDismissListener {
    final DismissCallback.DismissCallbackListener mListener;
    /**
     * The id tells the one handler which bound view's dialog fired.
     */
    final int mSourceId;

    public DismissCallback(DismissCallback.DismissCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        mListener.handleDismiss(mSourceId, dialog);
    }

    public interface DismissCallbackListener {
        void handleDismiss(int sourceId, android.content.DialogInterface dialog);
    }
}
