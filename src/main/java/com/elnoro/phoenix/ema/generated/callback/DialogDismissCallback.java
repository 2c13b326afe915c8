package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the dialog dismissal of one bound view to its binding, with the id the binding gave it.
 */
public final class DialogDismissCallback implements android.content.DialogInterface.OnDismissListener {
    final DialogDismissCallback.DialogDismissCallbackListener mListener;
    /**
     * The id tells the one handler which bound view's dialog was dismissed.
     */
    final int mSourceId;

    public DialogDismissCallback(DialogDismissCallback.DialogDismissCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        mListener.handleDialogDismiss(mSourceId, dialog);
    }

    public interface DialogDismissCallbackListener {
        void handleDialogDismiss(int sourceId, android.content.DialogInterface dialog);
    }
}
