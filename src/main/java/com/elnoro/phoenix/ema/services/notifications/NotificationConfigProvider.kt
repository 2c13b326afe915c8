/*
 * Declares a source of push-notification settings delivered as an RxJava Flowable stream.
 */
package com.elnoro.phoenix.ema.services.notifications

import com.elnoro.phoenix.ema.domain.push.config.PushNotificationConfig
import io.reactivex.Flowable

interface NotificationConfigProvider {
    fun getPushNotificationConfig(): Flowable<PushNotificationConfig>
}
