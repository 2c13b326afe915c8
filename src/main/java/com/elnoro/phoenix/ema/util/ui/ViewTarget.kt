package com.elnoro.phoenix.ema.util.ui

import android.view.View

// ViewTarget defines the view that the image should be rendered to
abstract class ViewTarget<T : View>
