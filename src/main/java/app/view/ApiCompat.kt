/*
 * Exposes newer Android platform calls for activity options, fling velocity, accessibility nodes,
 * back events and credential intents as @JvmStatic members, so Java callers reach them as static
 * methods. Each wrapper forwards directly with no SDK version check, so callers must check the
 * level first. The two credential readers turn intent extras into the app's own error and response
 * types and return null when the extra is absent.
 */
package app.view

import android.app.ActivityOptions
import android.content.Intent
import android.credentials.GetCredentialException
import android.credentials.GetCredentialResponse
import android.graphics.Rect
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import android.window.BackEvent
import app.common.ChildViewFinder
import app.credentials.CredentialResponse
import app.credentials.errors.GetCredentialError
import app.support.MathUtils

/**
 * Thin wrappers around newer Android platform APIs.
 */
object ApiCompat {
    /**
     * Stops the launching app's identity from being shared with the started activity.
     */
    @JvmStatic
    fun ActivityOptions.disableShareIdentity() {
        setShareIdentityEnabled(false)
    }

    @JvmStatic
    fun VelocityTracker.axisVelocity(axis: Int): Float =
        getAxisVelocity(axis)

    /**
     * The arguments pass positionally; the platform method takes an input device id, an axis and
     * an input source, in that order.
     */
    @JvmStatic
    fun ViewConfiguration.maxFlingVelocity(
        pointerCount: Int,
        axes: Int,
        tuning: Int,
    ): Int = getScaledMaximumFlingVelocity(pointerCount, axes, tuning)

    @JvmStatic
    fun ViewConfiguration.minFlingVelocity(
        pointerCount: Int,
        axes: Int,
        tuning: Int,
    ): Int = getScaledMinimumFlingVelocity(pointerCount, axes, tuning)

    /**
     * Fills out with the window-relative bounds instead of returning a new Rect.
     */
    @JvmStatic
    fun AccessibilityNodeInfo.boundsInWindow(out: Rect) =
        getBoundsInWindow(out)

    @JvmStatic
    fun AccessibilityNodeInfo.containerTitle(): CharSequence? =
        getContainerTitle()

    @JvmStatic
    fun AccessibilityNodeInfo.isDataSensitive(): Boolean =
        isAccessibilityDataSensitive

    @JvmStatic
    fun scrollInDirectionAction(): AccessibilityNodeInfo.AccessibilityAction =
        AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION

    /**
     * The platform reports progress from 0 to 1 as the back gesture advances.
     */
    @JvmStatic
    val BackEvent.progress: Float
        get() = getProgress()

    @JvmStatic
    val BackEvent.swipeEdge: Int
        get() = getSwipeEdge()

    @JvmStatic
    val BackEvent.touchX: Float
        get() = getTouchX()

    @JvmStatic
    val BackEvent.touchY: Float
        get() = getTouchY()

    /**
     * The type-checked overload returns null when the extra holds another class; the exception's
     * message and type go to ChildViewFinder.create.
     */
    @JvmStatic
    fun readCredentialException(data: Intent): GetCredentialError? =
        data
            .getSerializableExtra(
                "android.service.credentials.extra.GET_CREDENTIAL_EXCEPTION",
                GetCredentialException::class.java,
            )
            ?.let { ChildViewFinder.create(it.message, it.type) }

    /**
     * The credential's type and data bundle go to MathUtils.parseCredential, and the result is
     * wrapped in CredentialResponse.
     */
    @JvmStatic
    fun readCredentialResponse(data: Intent): CredentialResponse? =
        data
            .getParcelableExtra(
                "android.service.credentials.extra.GET_CREDENTIAL_RESPONSE",
                GetCredentialResponse::class.java,
            )
            ?.let { CredentialResponse(MathUtils.parseCredential(it.credential.type, it.credential.data)) }

    /**
     * The unit is a TypedValue complex unit such as COMPLEX_UNIT_SP.
     */
    @JvmStatic
    inline fun TextView.setLineHeightCompat(unit: Int, lineHeight: Float) =
        setLineHeight(unit, lineHeight)
}
