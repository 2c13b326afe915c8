package com.elnoro.phoenix.ema.util.ui

import android.content.DialogInterface

/** Callback invoked when an item of a dialog is selected */
interface DialogSelectionListener {
  /**
   * Reports the dialog, its button or item id, and the chosen position.
   */
  fun onSelect(dialog: DialogInterface, which: Int, position: Int)
}
