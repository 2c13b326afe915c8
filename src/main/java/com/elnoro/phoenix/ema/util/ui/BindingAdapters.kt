/*
 * Extension functions that push data into a DataSink adapter, make parts of a TextView into
 * colored clickable links, and build and show an AlertDialog from an AlertDialogContent. Both
 * dialog builders follow the same steps: an optional inflated custom title, a message, up to three
 * buttons that pass the dialog, the button id and the content's requestCode to the matching
 * listener, then an outside-touch setting and a back-key hook. They differ only in how dismissal
 * is reported: a plain dismiss listener, or a ProgressCallback given the requestCode. A null
 * content shows nothing.
 */
package com.elnoro.phoenix.ema.util.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.miamiherald.droid.dolphinsfball.R
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks

/**
 * Only an adapter implementing DataSink receives the data; any other adapter, or none,
 * silently ignores it. The cast is unchecked, so a mismatched T fails only inside setData.
 */
fun <T> RecyclerView.setAdapterData(data: T) {
    // Copied into a local so the `is` check can smart-cast it, since the view's adapter property
    // can change between reads.
    val adapter = this.adapter

    if (adapter is DataSink<*>) {
        @Suppress("UNCHECKED_CAST")
        (adapter as DataSink<T>).setData(data)
    }
}

/**
 * Each pair is (text to find in this view, target handed to onLinkClick). For example,
 * Pair("Terms", "terms") makes every match of "Terms" clickable and calls onClick("terms"). A null
 * linkColor falls back to R.color.blue.
 */
fun TextView.setLinksToTextView(links: List<Pair<String, String>>?, onLinkClick: Link.OnClickListener?, linkColor: Int?) {
    // An empty list becomes null here, so applyLinks is skipped and a null or empty list leaves
    // the text untouched.
    links?.takeIf { it.isNotEmpty() }?.map { link ->
        Link(link.first).apply {
            setTextColor(linkColor ?: ContextCompat.getColor(this@setLinksToTextView.context, R.color.blue))
            // The clicked text is ignored; the listener gets the link's target
            setOnClickListener { _: String -> onLinkClick?.onClick(link.second) }
        }
    }?.let {
        // Makes the links clickable in this text view
        applyLinks(it)
    }
}

/**
 * The text is set before the link is applied, so the link is matched against the new text. A null
 * text keeps the current one.
 */
fun TextView.setLinkToTextView(link: String?, onLinkClick: View.OnClickListener?, linkColor: Int?, text: String?) {
    text?.let {
        setText(it)
    }

    link?.let {
        Link(it).apply {
            setTextColor(linkColor ?: ContextCompat.getColor(this@setLinkToTextView.context, R.color.blue))
            // This listener is given the TextView itself, not the link text.
            setOnClickListener { _: String -> onLinkClick?.onClick(this@setLinkToTextView) }
        }.also {
            // Makes the link clickable in this text view
            applyLinks(it)
        }
    }
}

/**
 * The title layout is inflated with a null root, which this lint suppression covers.
 */
@SuppressLint("InflateParams")
fun View.showAlertDialog(
        content: AlertDialogContent?,
        positiveListener: DialogSelectionListener?,
        neutralListener: DialogSelectionListener?,
        negativeListener: DialogSelectionListener?,
        dismissListener: DialogInterface.OnDismissListener?,
        keyListener: DialogDismissListener?
) {
    content?.let {
        AlertDialog.Builder(context)
                .apply {
                    // The title view is inflated with no parent and its dialogTitle TextView is
                    // filled in; the dialog attaches it when the custom title is set.
                    it.title?.also { title ->
                        setCustomTitle((this@showAlertDialog.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                                .inflate(R.layout.dialog_title, null)
                                .apply {
                                    findViewById<TextView>(R.id.dialogTitle).text = title
                                }
                        )
                        setTitle(title)
                    }

                    it.msg?.let { message ->
                        setMessage(message)
                    }

                    // A button is added only when its text is non-null. The requestCode lets one
                    // listener tell apart the dialogs it serves.
                    it.positiveBtnText?.let { btn ->
                        setPositiveButton(btn) { dialog, which ->
                            positiveListener?.onSelect(dialog, which, content.requestCode)
                        }
                    }

                    it.neutralBtnText?.let { btn ->
                        setNeutralButton(btn) { dialog, which ->
                            neutralListener?.onSelect(dialog, which, content.requestCode)
                        }
                    }

                    it.negativeBtnText?.let { btn ->
                        setNegativeButton(btn) { dialog, which ->
                            negativeListener?.onSelect(dialog, which, content.requestCode)
                        }
                    }

                    dismissListener?.let { listener ->
                        setOnDismissListener(listener)
                    }
                }
                .create()
                .apply {
                    // A null value leaves the platform default unchanged.
                    content.cancelOnTouchOutside?.let { touchOutside ->
                        setCanceledOnTouchOutside(touchOutside)
                    }

                    // The hook returns false, so the key is not consumed and back still closes the
                    // dialog as usual. The dialog can deliver a back key both when it is pressed
                    // and when it is released.
                    setOnKeyListener { dialog, keyCode, _ ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            keyListener?.onDismiss(dialog)
                        }
                        false
                    }
                }
                .show()
    }
}

/**
 * Same as showAlertDialog, except that dismissal goes to progressCallback with the content's
 * requestCode instead of to a raw dismiss listener.
 */
@SuppressLint("InflateParams")
fun View.showAlertDialogWithDismissCallback(
        content: AlertDialogContent?,
        positiveListener: DialogSelectionListener?,
        neutralListener: DialogSelectionListener?,
        negativeListener: DialogSelectionListener?,
        progressCallback: ProgressCallback?,
        keyListener: DialogDismissListener?
) {
    content?.let {
        AlertDialog.Builder(context)
                .apply {
                    it.title?.also { title ->
                        setCustomTitle((this@showAlertDialogWithDismissCallback.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                                .inflate(R.layout.dialog_title, null)
                                .apply {
                                    findViewById<TextView>(R.id.dialogTitle).text = title
                                }
                        )
                        setTitle(title)
                    }

                    it.msg?.let { message ->
                        setMessage(message)
                    }

                    it.positiveBtnText?.let { btn ->
                        setPositiveButton(btn) { dialog, which ->
                            positiveListener?.onSelect(dialog, which, content.requestCode)
                        }
                    }

                    it.neutralBtnText?.let { btn ->
                        setNeutralButton(btn) { dialog, which ->
                            neutralListener?.onSelect(dialog, which, content.requestCode)
                        }
                    }

                    it.negativeBtnText?.let { btn ->
                        setNegativeButton(btn) { dialog, which ->
                            negativeListener?.onSelect(dialog, which, content.requestCode)
                        }
                    }

                    // The dismiss listener runs on every dismissal, including those that follow a
                    // button click, back press or outside touch, so onProgress comes after any
                    // button listener.
                    progressCallback?.let { listener ->
                        setOnDismissListener {
                            listener.onProgress(content.requestCode)
                        }
                    }
                }
                .create()
                .apply {
                    content.cancelOnTouchOutside?.let { touchOutside ->
                        setCanceledOnTouchOutside(touchOutside)
                    }

                    // Returns false so the back key still dismisses the dialog, which then reaches
                    // the progressCallback above.
                    setOnKeyListener { dialog, keyCode, _ ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            keyListener?.onDismiss(dialog)
                        }
                        false
                    }
                }
                .show()
    }
}
