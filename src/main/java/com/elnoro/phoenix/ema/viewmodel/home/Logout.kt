/*
 * Payload-free singleton HomeEvent; equality checks reduce to identity of this object.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Logout : HomeEvent()
