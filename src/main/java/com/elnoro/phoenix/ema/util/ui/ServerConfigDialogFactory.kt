/*
 * Builds a dialog reporting a server configuration error, offering to close the app or try again.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.miamiherald.droid.dolphinsfball.R

object ServerConfigDialogFactory {
  fun createServerConfigDialog(context: Context, listener: DialogInterface.OnClickListener): AlertDialog =
    AlertDialog.Builder(context).apply {
      // One listener serves both buttons and tells them apart by its which argument; being
      // non-cancelable forces a choice.
      setCancelable(false)
      setMessage(R.string.server_config_error_message)
      setNegativeButton(R.string.close_app_caps, listener)
      setPositiveButton(R.string.try_again_caps, listener)
    }.create()
}
