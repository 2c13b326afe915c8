package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the dialog dismissal (with its request code) of one bound view to its binding, with the id the binding gave it.
 */
public final class ProgressCallback implements com.elnoro.phoenix.ema.util.ui.ProgressCallback {
    final ProgressCallback.ProgressCallbackListener mListener;
    final int mSourceId;

    public ProgressCallback(ProgressCallback.ProgressCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onProgress(int progress) {
        // Passes the progress value through as received, tagged with the id. The handler gets no
        // dialog or request code.
        mListener.handleProgress(mSourceId, progress);
    }

    public interface ProgressCallbackListener {
        void handleProgress(int sourceId, int progress);
    }
}
