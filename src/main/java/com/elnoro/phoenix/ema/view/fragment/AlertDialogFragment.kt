/*
 * Content travels only through the fragment arguments, so it is rebuilt from the same data
 * whenever the fragment is recreated. onCreateDialog reads it back and adds just the parts that
 * are set. Each button's click handler finds its listener at click time instead of caching one,
 * and onCancel uses the same lookup.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.Serializable

/**
 * Key written by newInstance and read by both onCreateDialog and onCancel.
 */
private const val DIALOG_CONTENT_BUNDLE_KEY = "AlertDialogFragment.dialogContent"

/**
 * Shows an [AlertDialog] built from an [AlertDialogContent] passed in the arguments.
 *
 * Button clicks and cancellation are reported, together with the content's requestCode,
 * to a listener found on the target fragment, the parent fragment or the activity.
 */
class AlertDialogFragment : DialogFragment() {

	/**
	 * The Int fields are passed to the builder's resource-id overloads. A null field leaves that
	 * title, message or button out, and requestCode is handed back unchanged so one listener can
	 * tell dialogs apart.
	 */
	data class AlertDialogContent(
			val title: Int? = null,
			val msg: Int? = null,
			val positiveBtnText: Int? = null,
			val negativeBtnText: Int? = null,
			val neutralBtnText: Int? = null,
			val cancelOnTouchOutside: Boolean? = null,
			val requestCode: Int = 0
	) : Serializable

	interface OnPositiveButtonClickListener {
		fun onDialogPositiveButtonClicked(dialog: DialogInterface, requestCode: Int)
	}

	interface OnNegativeButtonClickListener {
		fun onDialogNegativeButtonClicked(dialog: DialogInterface, requestCode: Int)
	}

	interface OnNeutralButtonClickListener {
		fun onDialogNeutralButtonClicked(dialog: DialogInterface, requestCode: Int)
	}

	interface OnDialogDismissListener {
		fun onDialogDismissListener(dialog: DialogInterface, requestCode: Int)
	}

	companion object {
		/**
		 * The fragment must be created here, because both readers cast the argument to a non-null
		 * AlertDialogContent and would throw if it were absent.
		 */
		fun newInstance(content: AlertDialogContent): AlertDialogFragment {
			return AlertDialogFragment().apply {
				arguments = Bundle().apply {
					putSerializable(DIALOG_CONTENT_BUNDLE_KEY, content)
				}
			}
		}
	}

	/**
	 * The first source that implements the interface wins. If both the target fragment and the
	 * activity implement it, only the target fragment is called. If none does, the click is
	 * dropped.
	 */
	private fun <T : Any> getListener(listenerClazz: Class<T>): T? {
		return getListenerFromTargetFragment(listenerClazz)
			?: getListenerFromParentFragment(listenerClazz)
			?: getListenerFromActivity(listenerClazz)
	}

	private fun <T : Any> getListenerFromActivity(listenerClazz: Class<T>): T? {
		return getListener(listenerClazz, activity)
	}

	private fun <T : Any> getListenerFromParentFragment(listenerClazz: Class<T>): T? {
		return getListener(listenerClazz, parentFragment)
	}

	private fun <T : Any> getListenerFromTargetFragment(listenerClazz: Class<T>): T? {
		return getListener(listenerClazz, targetFragment)
	}

	/**
	 * Without a context, the plain dialog from super is returned and the content is ignored.
	 */
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val content = arguments?.getSerializable(DIALOG_CONTENT_BUNDLE_KEY)
			as AlertDialogContent
		val ctx = context
		if (ctx != null) {
			return AlertDialog.Builder(ctx).apply {
				content.title?.let { setTitle(it) }
				content.msg?.let { setMessage(it) }
				content.positiveBtnText?.let { positiveBtnText ->
					setPositiveButton(positiveBtnText) { dialog, _ ->
						getListener(OnPositiveButtonClickListener::class.java)?.onDialogPositiveButtonClicked(dialog, content.requestCode)
					}
				}
				content.neutralBtnText?.let { neutralBtnText ->
					setNeutralButton(neutralBtnText) { dialog, _ ->
						getListener(OnNeutralButtonClickListener::class.java)?.onDialogNeutralButtonClicked(dialog, content.requestCode)
					}
				}
				content.negativeBtnText?.let { negativeBtnText ->
					setNegativeButton(negativeBtnText) { dialog, _ ->
						getListener(OnNegativeButtonClickListener::class.java)?.onDialogNegativeButtonClicked(dialog, content.requestCode)
					}
				}
			}.create().apply {
				// When null, the dialog keeps its own default for outside touches.
				content.cancelOnTouchOutside?.let {
					setCanceledOnTouchOutside(it)
				}
			}
		} else {
			return super.onCreateDialog(savedInstanceState)
		}
	}

	/**
	 * Cancellation is reported through OnDialogDismissListener, before super runs its own
	 * handling.
	 */
	override fun onCancel(dialog: DialogInterface) {
		val content = arguments?.getSerializable(DIALOG_CONTENT_BUNDLE_KEY)
			as AlertDialogContent
		getListener(OnDialogDismissListener::class.java)?.onDialogDismissListener(dialog, content.requestCode)
		super.onCancel(dialog)
	}

	private fun <T : Any> getListener(listenerClass: Class<T>, target: Any?): T? {
		// isInstance is false for null, so a missing target, parent or activity yields null rather
		// than throwing.
		return if (listenerClass.isInstance(target)) listenerClass.cast(target) else null
	}
}
