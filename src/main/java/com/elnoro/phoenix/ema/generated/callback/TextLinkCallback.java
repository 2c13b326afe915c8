package com.elnoro.phoenix.ema.generated.callback;

/**
 * Hands the link click of one bound view to its binding, with the id the binding gave it.
 */
public final class TextLinkCallback implements com.klinker.android.link_builder.Link.OnClickListener {
    final TextLinkCallback.TextLinkCallbackListener mListener;
    final int mSourceId;

    public TextLinkCallback(TextLinkCallback.TextLinkCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(java.lang.String link) {
        // Passes the clicked link through as received, tagged with the id.
        mListener.handleTextLink(mSourceId, link);
    }

    public interface TextLinkCallbackListener {
        void handleTextLink(int sourceId, java.lang.String link);
    }
}
