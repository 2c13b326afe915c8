/*
 * Shared Android UI helpers that read the isPortrait and isTablet boolean resources from
 * fragments, activities, contexts and view models, and pass items to a ViewHandler with the host
 * as an Either. They also run slide, fade and auto-layout animations, hide the soft keyboard and
 * detect touches outside the window. Other helpers classify the app's market by package name and
 * read two push identifiers from intent extras.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import arrow.core.Option
import arrow.core.Try
import arrow.core.left
import arrow.core.right
import arrow.core.extensions.fx
import arrow.core.toOption
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.miamiherald.droid.dolphinsfball.R

/**
 * Package names that getMarketType reports as MarketType.CORE; every other package counts as
 * NICHE.
 */
private val corePackageNames = listOf(
    "com.beaufortgazette.android",
    "com.bellinghamherald.android",
    "com.bnd.android",
    "com.bradenton.android",
    "com.centredaily.android",
    "com.charlotteobserver.android",
    "com.elnoro.heraldsun",
    "com.miamiherald.droid.nuevo",
    "com.fresnobee.android",
    "com.kentucky.android",
    "com.heraldonline.android",
    "com.idahostatesman.android",
    "com.islandpacket.android",
    "com.kansascity.android",
    "com.ledgerenquirer.android",
    "com.elnoro.android.dc",
    "com.mercedsunstar.android",
    "com.herald.newsapp",
    "com.modbee.android",
    "com.thesunnews.android",
    "com.newsobserver.android",
    "com.ap.sacramento",
    "com.sanluisobispo.android",
    "com.elnoro.sierrastar.droid",
    "com.ap.star",
    "com.sunherald.android",
    "com.theolympian.android",
    "com.thestate.android",
    "com.macon.telegraph",
    "com.tricityherald.android",
    "com.kansas.android",
    "com.thenewstribune.android",
    "com.elnoro.dev.android"
)

fun isFragmentPortrait(fragment: Fragment): Boolean {
    return fragment.resources.getBoolean(R.bool.isPortrait)
}

fun isFragmentTablet(fragment: Fragment): Boolean {
    return  fragment.resources.getBoolean(R.bool.isTablet)
}

fun isActivityTablet(activity: Activity): Boolean {
    return activity.resources.getBoolean(R.bool.isTablet)
}

/**
 * Orientation and device class come from boolean resources, so the answer follows whichever
 * resource qualifiers match the current configuration, not any measured screen size.
 */
val Context.isContextPortrait: Boolean
    get() = resources.getBoolean(R.bool.isPortrait)

val Context.isContextTablet: Boolean
    get() = resources.getBoolean(R.bool.isTablet)

/**
 * Landscape just means not portrait, so any configuration whose isPortrait resource is false
 * counts as landscape.
 */
val Activity.isActivityLandscape: Boolean
    get() = isPortrait().not()

fun Activity.isPortrait(): Boolean {
    return resources.getBoolean(R.bool.isPortrait)
}

/**
 * The resources come from the application object, obtained through getApplication typed as
 * PhoenixApplication.
 */
fun AndroidViewModel.isViewModelTablet(): Boolean {
    return getApplication<PhoenixApplication>().resources.getBoolean(R.bool.isTablet)
}

fun AndroidViewModel.isViewModelLandscape(): Boolean {
    return isPortrait().not()
}

fun AndroidViewModel.isPortrait(): Boolean {
    return getApplication<PhoenixApplication>().resources.getBoolean(R.bool.isPortrait)
}

/**
 * Follows baseContext through each ContextWrapper until a FragmentActivity appears, and returns
 * null once a context that is not a wrapper is reached.
 */
fun Context.findOwnerFragmentActivity(): FragmentActivity? = when (this) {
    is FragmentActivity -> this
    is ContextWrapper -> baseContext.findOwnerFragmentActivity()
    else -> null
}

/**
 * The activity goes in as the left side of the Either, while handleFragmentViewData passes a
 * fragment as the right side, so the handler's perform can tell which host it got.
 */
fun <T> handleActivityViewData(activity: Activity, item: T, handler: ViewHandler<T>, viewModel: BaseViewModel) {
    with(handler) { item.perform(activity.left(), viewModel) }
}

/**
 * Whether the touch lies outside the activity's decor view, allowing for the window touch slop.
 */
private fun isTouchOutsideWindow(activity: Activity, context: Context, event: MotionEvent): Boolean {
    // Coordinates are cut down to Int, and slop widens the decor bounds on every side: with a slop
    // of 16, x = -10 is still inside and x = -20 is outside.
    val x = event.x.toInt()
    val y = event.y.toInt()
    val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
    val decorView = activity.window.decorView

    return (x < -slop) || (y < -slop) || (x > (decorView.width + slop)) || (y > (decorView.height + slop))
}


fun <T> handleFragmentViewData(fragment: Fragment, item: T, handler: ViewHandler<T>, viewModel: BaseViewModel) {
    with(handler) { item.perform(fragment.right(), viewModel) }
}

fun <T> SparseArray<T>.forEachNonNull(action: (T) -> Unit) {
    (0 until this.size()).forEach {
        // Null slots are skipped; iteration runs by index over size(), whatever the keys are.
        this.valueAt(it)?.let(action)
    }
}

/**
 * The news item and the localized image_byline and image_byline_and strings are passed to
 * StoryDetailBaseUI.byLineText, which builds the text.
 */
fun Activity.getActivityByline(currentNews: News): String {
    return StoryDetailBaseUI.byLineText.invoke(currentNews, resources.getString(R.string.image_byline), resources.getString(R.string.image_byline_and))
}

/**
 * Context form of getActivityByline, with the same inputs.
 */
fun getContextByline(context: Context, currentNews: News): String {
    return StoryDetailBaseUI.byLineText.invoke(currentNews, context.resources.getString(R.string.image_byline), context.resources.getString(R.string.image_byline_and))
}

fun getMarketType(context: Context): MarketType {
    // Exact, case-sensitive match of the running package name against corePackageNames.
    return if (corePackageNames.contains(context.packageName)) {
        MarketType.CORE
    } else {
        MarketType.NICHE
    }
}

/**
 * Called on the String companion, e.g. String.getEmptyString().
 */
fun String.Companion.getEmptyString(): String {
    return ""
}

/**
 * On success the Option, possibly None, is passed to success. On failure handledError runs only
 * when the throwable is an Exception, so another Throwable leads to no callback, and the value of
 * handledError is discarded.
 */
fun <T, R> handleFragmentResponse(fragment: Fragment, response: Try<Option<T>>, success: (Option<T>) -> Unit, handledError: (Exception) -> R) {
    when (response) {
        is Try.Success -> {
            success.invoke(response.value)
        }
        is Try.Failure -> {
            if (response.exception is Exception) {
                handledError.invoke(response.exception as Exception)
            }
        }
    }
}

/** Runs the slide's callback once the animation has ended. */
private class CallbackOnEnd(private val callback: () -> Unit) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) = callback()
}

/**
 * Performs a simple translate right animation
 * @param duration animation time
 */
fun View.slideToRight(duration: Long, callback: () -> Unit) {
    // The view starts one width to the left and ends at its laid-out spot, so it slides in from
    // the left: for width 300, x goes from -300 to 0.
    val translate = TranslateAnimation(
        -this.width.toFloat(), 0.toFloat(), 0.toFloat(), 0.toFloat()
    ).apply {
        this.duration = duration
        setAnimationListener(CallbackOnEnd(callback))
    }
    this.startAnimation(translate)
}

/**
 * Log Exception from Fragment
 * @param clasz class name where exception was launched
 * @param message message of exception
 */
fun logFragmentError(fragment: Fragment, clasz: String, message: String) {
    // The same fixed "Error on view." text is sent as the second argument by both logFragmentError
    // and logActivityError.
    LogEntriesService.instance.logError(clasz, "Error on view.", message)
}

/**
 * Log Exception from Activity
 * @param clasz class name where exception was launched
 * @param message message of exception
 */
fun logActivityError(activity: Activity, clasz: String, message: String) {
    LogEntriesService.instance.logError(clasz, "Error on view.", message)
}

/**
 * Hides the soft keyboard
 * If the view's window token is null, uses the content view's window token
 */
fun hideActivitySoftKeyboard(activity: Activity, view: View? = null) {
    val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // When view is null or not attached (null window token), the token of the android.R.id.content
    // view is used instead, and the flags are 0.
    imm.hideSoftInputFromWindow(
        if (view?.windowToken == null) activity.findViewById<View>(
            android.R.id.content
        ).windowToken else view.windowToken, 0
    )
}

/**
 * Hides the soft keyboard
 * If the view's window token is null, uses the activity content view's window token
 */
fun hideFragmentSoftKeyboard(fragment: Fragment, view: View? = null) {
    // Nothing happens when the fragment has no activity attached.
    fragment.activity?.apply {
        val imm = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            if (view?.windowToken == null) this.findViewById<View>(
                android.R.id.content
            ).windowToken else view.windowToken, 0
        )
    }
}

/**
 * Checks if a click event is outside the window and happened inside the activity
 */
fun isClickOutside(activity: Activity, context: Context, event: MotionEvent): Boolean {
    var isClickOutside = false
    // ACTION_DOWN counts only beyond the slop margin, while ACTION_OUTSIDE counts whatever its
    // coordinates.
    if (event.action == MotionEvent.ACTION_DOWN && isTouchOutsideWindow(activity, context, event)) {
        isClickOutside = true
    } else if (event.action == MotionEvent.ACTION_OUTSIDE) {
        isClickOutside = true
    }

    // Gives false while the decor view has not been created, even for an outside event, because
    // peekDecorView does not create one.
    return ((activity.window.peekDecorView() != null) &&
            isClickOutside)
}

/**
 * Applies the given elevation on API 21 or above.
 */
fun applyElevation(view: View, elevation: Int) {
    // Below API 21 the call does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        view.elevation = AndroidCommons.dimenPx(elevation, view.context).toFloat()
}

/**
 * Finishing the host activity of a Context if it refers to an activity
 */
fun Context.finishHostActivity() {
    // Only an Activity itself is finished, and a wrapper around one is ignored; unlike
    // findOwnerFragmentActivity, this does not unwrap.
    if (this is Activity) {
        finish()
    }
}

fun Any.getLogTag(): String {
    var simpleName = this::class.java.simpleName
    // Cut to 23 characters, the log tag length limit before API 26, so a 30-character class name
    // keeps its first 23.
    if (simpleName.length > 23) simpleName = simpleName.substring(0, 23)

    return simpleName
}

fun getPushIdentifiers(intent: Intent): Option<Pair<String, String>> {
    // Each bind stops early on None, so missing extras or either missing key make the result None,
    // and only both strings together give Some(Pair(mId, dId)).
    return Option.fx {
        val mId = intent.extras?.getString("key_adobe_mId").toOption().bind()
        val dId = intent.extras?.getString("key_adobe_dId").toOption().bind()
        Pair(mId, dId)
    }
}

fun View.fadeView(duration: Long) {
    // Fades out only this view, through a delayed transition started on its parent. The parent
    // must be a non-null ViewGroup or the cast throws, and the fade plays only if the view's
    // visibility changes before the next layout pass.
    val transition: Transition = Fade(Fade.MODE_OUT)
    transition.setDuration(duration)
    transition.addTarget(this)
    TransitionManager.beginDelayedTransition(this.parent as ViewGroup, transition)
}

/*****
 * Performs a simple translate left animation
 * @param duration animation time
 */

fun View.slideToLeft(duration: Long, callback: () -> Unit) {
    // Mirror of slideToRight: the view goes from its laid-out spot to one width left, e.g. 0 to
    // -300 for width 300, and callback runs at the end. Without fillAfter, the drawing snaps back
    // after the end.
    val translate = TranslateAnimation(
        0.toFloat(), -this.width.toFloat(), 0.toFloat(), 0.toFloat()
    ).apply {
        this.duration = duration
        setAnimationListener(CallbackOnEnd(callback))
    }
    this.startAnimation(translate)
}

fun ViewGroup.autoAnimate(duration: Long) {
    // The duration covers the whole AutoTransition set, which animates changes made to this group
    // after the call.
    val transition: TransitionSet = AutoTransition().apply {
        setDuration(duration)
    }
    TransitionManager.beginDelayedTransition(this, transition)
}
