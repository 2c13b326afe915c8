/*
 * Receives push messages and token refreshes and turns messages into system notifications. Each
 * message goes either to Apptentive's own handling or, when notifications are enabled, to a text
 * or big-picture notification, chosen by whether an image URL is present. Both regular paths are
 * Rx chains: an optional bitmap download on the io scheduler, then a subscription-config lookup
 * that decides which activity a tap opens, then a builder, then a post through
 * NotificationManager. A new token fetches the push config and registers the token with Adobe
 * Campaign through NeolaneUtils.
 */
package com.elnoro.phoenix.ema.services.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.extensions.fx
import arrow.core.getOrElse
import arrow.core.toOption
import com.apptentive.android.sdk.Apptentive
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.push.config.AdobeCampaign2
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.getMarketType
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.json.JSONObject
import org.koin.android.ext.android.inject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable

class PhoenixFirebaseMessagingService : FirebaseMessagingService() {

  private val notificationService: NotificationConfigProvider by inject()
  private val subscriptionService: SubscriptionConfigService by inject()

  /**
   * Collects the subscription of each notification chain started from onMessageReceived.
   */
  private val disposables = CompositeDisposable()

  override fun onMessageReceived(message: RemoteMessage) {
    // The data map is wrapped in a JSONObject so has and optString can be used; optString returns
    // an empty string for a missing key, so absent fields become blank strings rather than null.
    JSONObject(message.data as Map<*, *>).apply {
      // Branch order matters: any message with an "apptentive" key takes only the first branch,
      // even when Apptentive does not recognise it as its own push, and never reaches the regular
      // path; regular messages are dropped when notifications are disabled.
      when {
        has("apptentive") -> {
          if (Apptentive.isApptentivePushNotification(message.data)) {
            showApptentiveNotification(message.data, applicationContext)
          }
        }
        AndroidCommons.areNotificationsEnabled(applicationContext) -> {

          val title: String = optString("title")
          // Body text prefers "body", then "_msg", and falls back to an empty string; this local
          // name shadows the RemoteMessage parameter inside the block.
          val message: String = when {
            has("body") -> getString("body")
            has("_msg") -> getString("_msg")
            else -> ""
          }
          val imageUrl: String = optString("image")
          val storyUrl: String = optString("storyUrl")
          // Identifiers are Some only when both ids are non-blank, and receipt is reported to
          // Adobe Campaign only in that case, before the notification is built.
          val adobeCampaignIdentifiers = getPushIdentifiers(this)

          adobeCampaignIdentifiers.map {
            NeolaneUtils.notifyAdobeCampaignReceive(it)
          }

          //is there is content for BigImageStyle then lets go with that.
          val observable: Completable = if (imageUrl.isNotBlank()) {
            showImageNotification(title, message, imageUrl, storyUrl, adobeCampaignIdentifiers, applicationContext)
          } // if it is text then basic notification will do
          else showTextNotification(applicationContext, title, message, storyUrl, adobeCampaignIdentifiers)

          // Subscribing starts the chain. Success does nothing; any error, whether from the bitmap
          // fetch, the config lookup or a missing launch intent, is logged under the same "Failure
          // to Retrieve Subscription Config" event whatever its cause.
          val disposable: Disposable = observable
              .subscribe(NoOpAction, Consumer<Throwable> { e ->
                LogEntriesService.instance
                    .logEvent(this@PhoenixFirebaseMessagingService.getLogTag(),
                        LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                        LogEntriesService.SubscriptionKeys.ERROR to e.toString())
              })
          disposables.add(disposable)
        }
      }
    }
  }

  /**
   * Each refreshed token goes through setupPushNotifications so it is registered with Adobe
   * Campaign.
   */
  override fun onNewToken(token: String) {
    setupPushNotifications(token)
  }

  /**
   * Ids come from the current second. For example, 1,700,000,000,123 ms gives 1,700,000,000, which
   * is below Int.MAX_VALUE and so stays unchanged. Two notifications posted in the same second get
   * the same id.
   */
  private fun nextNotificationId() = ((Date().time / 1000L) % Int.MAX_VALUE).toInt()

  /**
   * Runs on the io scheduler through loadBitmap. A blank url yields the bundled placeholder
   * drawable instead of a network fetch.
   */
  private class FetchBitmap(
      private val url: String,
      private val context: Context
  ) : Callable<Bitmap> {
    override fun call(): Bitmap {
      return if (url.isNotBlank()) {
        val imageURL = URL(url)
        val connection = imageURL.openConnection() as HttpURLConnection
        connection.run {
          doInput = true
          connect()
          BitmapFactory.decodeStream(inputStream)
        }
      } else BitmapFactory.decodeResource(context.resources, R.drawable.ic_cellplaceholder)
    }
  }

  /**
   * Emits nothing and only completes or errors; ignoreElements drops the Unit returned by
   * showNotification.
   */
  private fun showTextNotification(
      context: Context,
      title: String,
      text: String,
      storyUrl: String,
      adobePushIdentifiers: Option<Pair<String, String>>
  ): Completable {
    return createNotificationBuilder(context, title, text, storyUrl, adobePushIdentifiers)
        .map(BuildNotification)
        .map {
          showNotification(context, it)
        }
        .ignoreElements()
  }

  /**
   * FLAG_AUTO_CANCEL is OR-ed in so a tap dismisses the notification. The tag is the service's log
   * tag, so tag plus the id for that second identify the notification, and a second notify with
   * the same pair replaces the first.
   */
  private fun showNotification(context: Context, notification: Notification) {
    (context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager).apply {

      notification.flags = notification.flags.or(Notification.FLAG_AUTO_CANCEL)

      notify(
          this@PhoenixFirebaseMessagingService.getLogTag(),
          nextNotificationId(),
          notification)
    }
  }

  /**
   * The download finishes before the builder is created. The url check inside is always true here,
   * because the only caller passes a non-blank imageUrl.
   */
  private fun showImageNotification(
      title: String,
      body: String,
      url: String,
      storyUrl: String,
      adobePushIdentifiers: Option<Pair<String, String>>,
      context: Context
  ): Completable {
    return loadBitmap(context, url)
        .observeOn(RxSchedulers.trampoline())
        .flatMap { bmp ->
          createNotificationBuilder(context, title, body, storyUrl, adobePushIdentifiers)
              .map {
                if (url.isNotBlank()) {
                  // The bitmap serves as both the expanded picture and the large icon; setStyle
                  // replaces the BigTextStyle that PendingIntentToBuilder set.
                  val style = NotificationCompat.BigPictureStyle().bigPicture(bmp)

                  return@map it.setStyle(style).setLargeIcon(bmp)
                }
                return@map it
              }
        }
        .map(BuildStyledNotification)
        .map { showNotification(context, it) }
        .ignoreElements()
  }

  /**
   * Calls build() on the finished builder. BuildStyledNotification below does the same and is used
   * on the image path.
   */
  private object BuildNotification : Function<NotificationCompat.Builder, Notification> {
    override fun apply(builder: NotificationCompat.Builder): Notification = builder.build()
  }

  private object BuildStyledNotification : Function<NotificationCompat.Builder, Notification> {
    override fun apply(builder: NotificationCompat.Builder): Notification = builder.build()
  }

  private fun loadBitmap(
      context: Context,
      url: String
  ): Flowable<Bitmap> {
    // fromCallable runs FetchBitmap once per subscription. A connection or decode failure becomes
    // onError and ends the whole image chain.
    return Flowable.fromCallable(FetchBitmap(
        url = url,
        context = context))
        .subscribeOn(RxSchedulers.io())
  }

  /**
   * Apptentive supplies the PendingIntent through a callback. Nothing is shown if it is null or if
   * notifications are disabled, which is checked here because the Apptentive branch skips the
   * earlier check.
   */
  private fun showApptentiveNotification(params: MutableMap<String, String>,
      context: Context) {

    Apptentive.buildPendingIntentFromPushNotification(object : Apptentive.PendingIntentCallback {
      override fun onPendingIntent(pendingIntent: PendingIntent?) {
        if (pendingIntent != null && AndroidCommons.areNotificationsEnabled(context)) {
          val apptentiveTitle = Apptentive.getTitleFromApptentivePush(params)
          val apptentiveBody = Apptentive.getBodyFromApptentivePush(params)

          // Uses channel "1", the same as PendingIntentToBuilder. It is posted without a tag,
          // unlike showNotification, so the two kinds never replace each other.
          NotificationCompat.Builder(context, "1")
              .apply {
                setSmallIcon(R.drawable.ic_stat_notification)
                setWhen(Calendar.getInstance().timeInMillis)
                setShowWhen(true)
                setContentTitle(apptentiveTitle)
                setContentText(apptentiveBody)
                setStyle(NotificationCompat.BigTextStyle().bigText(apptentiveBody))
                setAutoCancel(true)
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                setContentIntent(pendingIntent)
                setPriority(NotificationCompat.PRIORITY_HIGH)
              }
              .also {
                val notificationManager =
                  context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(nextNotificationId(), it.build())
              }
        }
      }
    }, params)
  }

  // Both the message id and the delivery id must be present and non-blank
  private fun getPushIdentifiers(json: JSONObject): Option<Pair<String, String>> = Option.fx {
    // bind short-circuits: if _mId is blank the block yields None without reading _dId. For
    // example, _mId "42" with an empty _dId gives None.
    val messageId = json.optString("_mId").toOption().filter { it.isNotBlank() }.bind()
    val deliveryId = json.optString("_dId").toOption().filter { it.isNotBlank() }.bind()

    messageId to deliveryId
  }

  /**
   * Registration happens only when the fetched config has an adobeCampaign; fetch errors go to
   * Crashlytics through LogExceptionConsumer.
   */
  private fun setupPushNotifications(payload: String): Disposable {
    return notificationService
        .getPushNotificationConfig()
        .subscribe(Consumer { notificationConfig ->
          notificationConfig
              .adobeCampaign
              .map { campaign ->
                registerNeolaneUser(campaign, payload)
              }
        }, LogExceptionConsumer)
  }

  private object LogExceptionConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
      Crashlytics.logException(t)
    }
  }

  private fun registerNeolaneUser(
      adobeCampaign: AdobeCampaign2,
      token: String
  ) {
    // The campaign is set before the token is registered.
    NeolaneUtils.setAdobeCampaign(adobeCampaign)
    NeolaneUtils.registerToken(token, applicationContext)
  }

  private fun createNotificationBuilder(
      context: Context,
      title: String,
      text: String,
      storyUrl: String,
      adobePushIdentifiers: Option<Pair<String, String>>
  ): Flowable<NotificationCompat.Builder> = getOpenIntent(context,
      storyUrl,
      adobePushIdentifiers)
      .map {
        // The request code comes from nextNotificationId, and FLAG_UPDATE_CURRENT rewrites the
        // extras of a matching PendingIntent. A later notification in the same second therefore
        // changes what an earlier one's tap opens.
        PendingIntent.getActivity(context,
            nextNotificationId(),
            it,
            PendingIntent.FLAG_UPDATE_CURRENT)
      }
      .map(PendingIntentToBuilder(context, title, text))


  /**
   * Errors from the config fetch are turned into None, so a failed lookup behaves like an inactive
   * subscription instead of failing the notification.
   */
  private fun getOpenIntent(context: Context,
      storyUrl: String,
      adobePushIdentifiers: Option<Pair<String, String>>): Flowable<Intent> = subscriptionService
      .getSubscriptionConfig()
      .onErrorReturn(ConfigOrNoneOnError)
      .subscribeOn(RxSchedulers.io())
      .observeOn(RxSchedulers.trampoline())
      .map {
        when (it) {
          is Some -> {
            generateOpenNotificationIntent(
                context = context,
                storyUrl = storyUrl,
                adobePushIdentifiers = adobePushIdentifiers,
                subscriptionActive = it.t.active.getOrElse { false })
          }
          is None -> {
            generateOpenNotificationIntent(
                context = context,
                storyUrl = storyUrl,
                adobePushIdentifiers = adobePushIdentifiers,
                subscriptionActive = false)
          }
        }
      }


  private object ConfigOrNoneOnError : Function<Throwable, Option<SubscriptionConfig>> {
    override fun apply(t: Throwable): Option<SubscriptionConfig> {
      return None
    }
  }

  private object NoOpAction : Action {
    override fun run() {}
  }

  /**
   * Base builder for both regular paths: BigTextStyle lets long text expand, and the notification
   * is gray, colorized and high priority.
   */
  private class PendingIntentToBuilder(private val context: Context, private val title: String, private val text: String) : Function<PendingIntent, NotificationCompat.Builder> {
    override fun apply(intent: PendingIntent): NotificationCompat.Builder {
      return NotificationCompat.Builder(context, "1")
          .setContentIntent(intent)
          .setContentTitle(title)
          .setContentText(text)
          .setStyle(NotificationCompat.BigTextStyle().bigText(text))
          .setSmallIcon(R.drawable.ic_stat_notification)
          .setWhen(Calendar.getInstance().timeInMillis)
          .setShowWhen(true)
          .setColor(ContextCompat.getColor(context, R.color.gray))
          .setColorized(true)
          .setPriority(NotificationCompat.PRIORITY_HIGH)
    }
  }

  private fun generateOpenNotificationIntent(
      context: Context,
      storyUrl: String,
      adobePushIdentifiers: Option<Pair<String, String>>,
      subscriptionActive: Boolean
  ): Intent {
    // Onboarding opens when shouldShowMarketPrompt says so, given the market type, the
    // subscription state and whether a story link exists. Otherwise HomeActivity opens when
    // sections exist, and failing that the package's launch intent.
    val marketType = getMarketType(context)
    val storyUrlExists = storyUrl.isNotEmpty()


    val shouldShowMarketPrompt =
      AndroidCommons.shouldShowMarketPrompt(context, marketType, subscriptionActive, storyUrlExists)

    val intent = when {
      shouldShowMarketPrompt -> Intent(context, OnboardingActivity::class.java)
      AndroidCommons.hasSections() -> Intent(context, HomeActivity::class.java)
      else -> {
        val pm = context.packageManager
        pm?.getLaunchIntentForPackage(context.packageName)
      }
    }

    // Throwing here surfaces as an error in the Rx chain, which onMessageReceived logs, and no
    // notification is posted.
    if (intent == null) {
      throw Exception("Unable to find launch intent")
    }

    intent.action = null

    // Story url is added only when non-empty, and the Adobe ids only when both are present.
    intent.putExtra("OPEN_FROM_NOTIFICATION", true)
    if (storyUrl.isNotEmpty()) {
      intent.putExtra("key_story_url", storyUrl)
    }

    adobePushIdentifiers.map { (messageId, deliveryId) ->
      intent.putExtra("key_adobe_mId", messageId)
      intent.putExtra("key_adobe_dId", deliveryId)
    }

    // Assignment replaces, rather than adds to, any flags the launch intent already carried.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

    LogEntriesService.instance.logEvent(intent.getLogTag(), LogEntriesService.SubscriptionKeys.EVENT to "EMS Mobile Receiver Event.",
        LogEntriesService.SubscriptionKeys.OBJECT to "Leaving Receiver: " + intent::class.java.toString())
    return intent
  }
}
