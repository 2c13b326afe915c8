/*
 * Action telling the view to open the given url inside the app.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

data class OpenUrlInApp(val url: String) : SectionAction()
