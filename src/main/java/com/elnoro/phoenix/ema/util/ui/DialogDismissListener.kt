package com.elnoro.phoenix.ema.util.ui

import android.content.DialogInterface

/** Callback invoked when a dialog is dismissed */
interface DialogDismissListener {
  /**
   * Called once the given dialog has been dismissed.
   */
  fun onDismiss(dialog: DialogInterface)
}
