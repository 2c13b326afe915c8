/*
 * Stateless AdEvent singleton, so every reference is the same instance.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object ClosedState : AdEvent()
