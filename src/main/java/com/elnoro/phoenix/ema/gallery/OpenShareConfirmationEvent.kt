/*
 * Gallery event carrying the share-result Intent, posted after a completed share is logged.
 */
package com.elnoro.phoenix.ema.gallery

import android.content.Intent

data class OpenShareConfirmationEvent(val intent: Intent) : GalleryEvent()
