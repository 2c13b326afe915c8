/*
 * Sealed root of every gallery event that PhotoViewModel posts through its LiveData.
 */
package com.elnoro.phoenix.ema.gallery

sealed class GalleryEvent
