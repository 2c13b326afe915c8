/*
 * Data-free AdEvent singleton; every use shares one instance.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object NoAccessState : AdEvent()
