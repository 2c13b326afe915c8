package com.elnoro.phoenix.ema.util.ui

import android.view.View

// ViewRenderer defines solution logic
interface ViewRenderer<R : View, T : ViewTarget<R>>
