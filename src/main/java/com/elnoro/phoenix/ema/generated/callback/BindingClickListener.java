package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the dialog button of one bound view to its binding, with the id the binding gave it.
 */
public final class BindingClickListener implements com.elnoro.phoenix.ema.util.ui.DialogSelectionListener {
    final BindingClickListener.ClickHandler mListener;
    /**
     * The id tells the one handler which bound view's dialog fired, so a single binding can serve
     * several views.
     */
    final int mSourceId;

    public BindingClickListener(BindingClickListener.ClickHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onSelect(android.content.DialogInterface dialog, int which, int requestCode) {
        mListener.onDialogButton(mSourceId, dialog, which, requestCode);
    }

    public interface ClickHandler {
        void onDialogButton(int sourceId, android.content.DialogInterface dialog, int which, int requestCode);
    }
}
