package com.torleria.nativeapp.art

import illustration.CourseSpec
import illustration.Job
import illustration.RecipeSubject
import illustration.ReminderSlot
import illustration.SettingsBinding
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.SubDbEntry
import java.util.concurrent.Executors

/**
 * View that draws a subject's plate art into its bounds.
 *
 * The rendered bitmap is cached app-wide, keyed by subject id + size, and
 * rendering runs off the main thread.
 */
class PlateArtView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs) {

    private var subject: SettingsBinding? = null

    internal var bitmap: Bitmap? = null
    internal var pendingKey: String? = null

    /** Corner radius applied to the drawn art; 0 draws a plain rectangle. */
    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    /** When the width is constrained, report a 500:368 aspect height
     *  (capped to 45 % of the screen height) instead of the default
     *  measurement. */
    var keepArtAspect: Boolean = false
        set(value) {
            field = value
            // The aspect flag changes what onMeasure reports, so a new layout pass is needed, not
            // just a redraw.
            requestLayout()
        }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val clipPath = Path()
    private val bounds = RectF()

    private fun setSubject(subject: SettingsBinding?) {
        // Same subject id with an already-rendered bitmap: no churn.
        if (subject?.id == this.subject?.id && bitmap != null) return
        this.subject = subject
        bitmap = null
        // Cleared so the refreshBitmap call below starts a render even if an older one with the
        // same key is still in flight.
        pendingKey = null
        contentDescription = null
        refreshBitmap()
        invalidate()
    }

    /** Kick a background render for the current subject at the current size. */
    fun refreshBitmap() {
        val s = subject ?: return
        val w = width
        val h = height
        if (w <= 0 || h <= 0) return // onSizeChanged will re-trigger
        // A subject "a1" at 300x220 gives "a1@300x220", so each size is cached separately.
        val key = "${s.id}@${w}x$h"
        bitmapCache.get(key)?.let {
            bitmap = it
            invalidate()
            return
        }
        if (pendingKey == key) return // same render already in flight
        // Recorded before submitting, so repeated calls at the same size queue one render rather
        // than one per call.
        pendingKey = key
        executor.execute(Job(s, w, h, key, this))
    }

    /** Convenience: bind a recipe id to its substitutions-DB entry. */
    fun bindEntry(id: String?, entry: SubDbEntry?) {
        setSubject(CourseSpec(id, entry))
    }

    /** Convenience: show a catalog recipe's art, or clear it for null. */
    fun setRecipe(recipe: CatalogRecipe?) {
        setSubject(recipe?.let { RecipeSubject(it) })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val s = subject ?: return
        // The clip is undone by restoreToCount below, so it never leaks into later drawing on this
        // canvas.
        val save = canvas.save()
        if (cornerRadius > 0f) {
            // Rebuilt on every draw because the view's size can change between draws.
            bounds.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
        val bmp = bitmap
        // Drawing a recycled bitmap throws, so a recycled one falls back to the placeholder like a
        // missing one.
        if (bmp != null && !bmp.isRecycled) {
            // The art is rendered at the view's size, so it is drawn unscaled.
            canvas.drawBitmap(bmp, 0f, 0f, bitmapPaint)
        } else {
            // Placeholder color while the render is in flight.
            fillPaint.color = s.placeholderColor
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)
        }
        canvas.restoreToCount(save)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED width gives no usable size to derive a height from, so it keeps the
        // default measurement.
        if (keepArtAspect && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            val w = MeasureSpec.getSize(widthMeasureSpec)
            // For example, a 1000 px width gives 736 px. On a 2000 px screen the cap is 900 px.
            // resolveSize then lets an EXACTLY height win and an AT_MOST height cap the result.
            val artHeight = (w * 368f / 500f).toInt()
            // Cap the art at 45 % of the screen height.
            val maxHeight = (resources.displayMetrics.heightPixels * 0.45f).toInt()
            setMeasuredDimension(w, resolveSize(minOf(artHeight, maxHeight), heightMeasureSpec))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bitmap = null // stale-size render: re-render at the new bounds
        refreshBitmap()
    }

    companion object {
        /** Decoded-bitmap budget: 12 MiB. */
        internal val bitmapCache = ReminderSlot(12 * 1024 * 1024)

        internal val mainHandler = Handler(Looper.getMainLooper())

        /** Two background render workers. */
        internal val executor = Executors.newFixedThreadPool(2) { r ->
            Thread(r, "PlateArt").apply { isDaemon = true }
        }
    }
}
