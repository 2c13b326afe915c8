package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the checked change of one bound view to its binding, with the id the binding gave it.
 */
public final class CheckedChangeCallback implements android.widget.CompoundButton.OnCheckedChangeListener {
    final CheckedChangeCallback.CheckedChangeCallbackListener mListener;
    /**
     * The id tells the one handler which bound compound button changed, so a single binding can
     * serve several views.
     */
    final int mSourceId;

    public CheckedChangeCallback(CheckedChangeCallback.CheckedChangeCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        mListener.handleCheckedChange(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface CheckedChangeCallbackListener {
        void handleCheckedChange(int sourceId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1);
    }
}
