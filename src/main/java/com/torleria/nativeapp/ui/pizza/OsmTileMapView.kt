/*
 * Renders a pannable tile map and hit-tests taps on it. Positions are world pixels at the current
 * zoom: centerX/centerY hold the view centre, and every draw or touch converts with s =
 * markerScale × density. onDraw asks tile() for each visible tile; tile() returns a cached bitmap
 * or starts one OkHttp fetch, whose bitmap is cached on the UI thread before a redraw. fitToPins
 * picks the zoom and centre, and needsFit defers it until the view has a width.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.LruCache
import android.view.MotionEvent
import android.view.View
import app.pizza.finder.MapPin
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.pizza.OsmMath
import java.io.IOException
import kotlin.math.abs
import kotlin.math.hypot
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * A slippy map of 256 px Web-Mercator tiles, fetched from [TILE_BASE] through [tileClient], with the
 * finder's numbered pins over it. Drag to pan; a tap on a pin or on the attribution calls
 * [onPinClick] or [onAttributionClick].
 */
class OsmTileMapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Without a client no tile is ever fetched, so only the background, pins and attribution draw.
     */
    var tileClient: OkHttpClient? = null
    var onPinClick: ((Any?) -> Unit)? = null
    var onAttributionClick: (() -> Any?)? = null
    var pins: List<MapPin> = emptyList()

    /** Indices of the pins to show, or null for all of them. */
    var visiblePins: Set<Int>? = null
        set(value) { field = value; invalidate() }
    /**
     * centerX and centerY are tied to this zoom, so changing it without re-setting
     * centerLat/centerLon moves the centre.
     */
    var zoom = 13
    var hasLocation = false
    var needsFit = false
    var cachedBounds: OsmMath.Fit? = null

    /** The view's centre in world pixels at [zoom]. */
    var centerX = 0.0
    var centerY = 0.0
    var centerLat: Double
        get() = OsmMath.yToLat(centerY, zoom)
        set(value) { centerY = OsmMath.latToY(value, zoom) }
    var centerLon: Double
        get() = OsmMath.xToLon(centerX, zoom)
        set(value) { centerX = OsmMath.lonToX(value, zoom) }

    /** Screen pixels per world pixel are [markerScale] × [scale]. */
    val scale: Float = resources.displayMetrics.density
    var markerScale = 1f
    private var selected = -1
    private val tiles = LruCache<String, Bitmap>(64)
    private val loading = HashSet<String>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 12f * scale }
    private val rect = RectF()
    private val attribution = RectF()
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false

    fun setSelected(index: Int) {
        selected = index
        invalidate()
    }

    /** Zooms and centres the map so every shown pin fits, with a margin. */
    fun fitToPins() {
        // Pins hidden by visiblePins are skipped, but if that leaves none, every pin is used.
        val shown = pins.filter { visiblePins?.contains(it.index) ?: true }.ifEmpty { pins }
        // A zero width means the view has no layout yet; onSizeChanged retries the fit while
        // needsFit is set.
        if (shown.isEmpty() || width == 0) return
        val fit = OsmMath.fit(shown.map { it.latitude }.toDoubleArray(), shown.map { it.longitude }.toDoubleArray(),
            width.toDouble(), height.toDouble(), 32.0 * scale, (markerScale * scale).toDouble())
        // zoom must change before centerLat/centerLon, because their setters convert with the
        // current zoom.
        zoom = fit.zoom
        centerLat = fit.centerLat
        centerLon = fit.centerLon
        cachedBounds = fit
        needsFit = false
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (needsFit && w > 0) fitToPins()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(0xFFE8E4DC.toInt())
        // Until a location is known, only the background colour is drawn, with no tiles, pins or
        // attribution.
        if (!hasLocation) return
        val s = markerScale * scale
        // left/top are the world pixels at the view's top-left corner; e.g. a view 1080 px wide at
        // s = 3 spans 360 world px, so left = centerX − 180.
        val left = centerX - width / 2.0 / s
        val top = centerY - height / 2.0 / s
        val count = 1 shl zoom
        for (ty in OsmMath.tileIndex(top)..OsmMath.tileIndex(top + height / s)) {
            // Rows outside the world are skipped. Columns wrap through wrapTileX but keep their
            // unwrapped tx for position, so the world repeats side by side.
            if (ty < 0 || ty >= count) continue
            for (tx in OsmMath.tileIndex(left)..OsmMath.tileIndex(left + width / s)) {
                // Tiles still loading are skipped, which leaves the background visible in their
                // place.
                val tile = tile(zoom, OsmMath.wrapTileX(tx, zoom), ty) ?: continue
                val x = ((tx * OsmMath.TILE - left) * s).toFloat()
                val y = ((ty * OsmMath.TILE - top) * s).toFloat()
                rect.set(x, y, x + OsmMath.TILE.toFloat() * s, y + OsmMath.TILE.toFloat() * s)
                canvas.drawBitmap(tile, null, rect, null)
            }
        }
        for (pin in pins) {
            if (visiblePins?.contains(pin.index) == false) continue
            val x = ((OsmMath.lonToX(pin.longitude, zoom) - left) * s).toFloat()
            val y = ((OsmMath.latToY(pin.latitude, zoom) - top) * s).toFloat()
            paint.color = if (pin.accentBuild) 0xFF2E7D32.toInt() else 0xFFC0392B.toInt()
            canvas.drawCircle(x, y, (if (pin.index == selected) 16f else 12f) * scale, paint)
            text.color = Color.WHITE
            canvas.drawText(pin.label, x, y + 4f * scale, text)
        }
        text.color = Color.DKGRAY
        val label = "© OpenStreetMap"
        val w = text.measureText(label)
        // The attribution box is recomputed on each draw and is the box onTouchEvent hit-tests, so
        // it has no area before the first draw.
        attribution.set(width - w - 8f * scale, height - 18f * scale, width.toFloat(), height.toFloat())
        canvas.drawText(label, attribution.centerX(), height - 5f * scale, text)
    }

    /** The tile from the cache, or null while it is fetched. */
    private fun tile(z: Int, x: Int, y: Int): Bitmap? {
        val key = "$z/$x/$y"
        tiles.get(key)?.let { return it }
        val client = tileClient ?: return null
        // loading allows one request per key in flight; add returns false for a key already being
        // fetched.
        if (!loading.add(key)) return null
        client.newCall(Request.Builder().url("$TILE_BASE/$key.png").build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp callbacks run off the UI thread, so the set and the cache are touched
                // only inside post. A failure only clears the key and does not redraw.
                post { loading.remove(key) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. An unsuccessful or undecodable reply yields a null
                // bitmap, which is not cached.
                val bmp = response.use { if (it.isSuccessful) BitmapFactory.decodeStream(it.body?.byteStream()) else null }
                post {
                    loading.remove(key)
                    if (bmp != null) tiles.put(key, bmp)
                    invalidate()
                }
            }
        })
        return null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val s = markerScale * scale
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y; moved = false }
            MotionEvent.ACTION_MOVE -> {
                // A drag starts once |dx| + |dy| from the last point exceeds 4 dp. lastX/lastY
                // advance only after that, so the threshold is measured from the touch-down point.
                if (abs(event.x - lastX) + abs(event.y - lastY) > 4 * scale) moved = true
                if (moved) {
                    // Screen deltas are divided by s to pan in world pixels, and the centre moves
                    // opposite to the finger.
                    centerX -= (event.x - lastX) / s
                    centerY -= (event.y - lastY) / s
                    lastX = event.x; lastY = event.y
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> if (!moved) {
                if (attribution.contains(event.x, event.y)) {
                    onAttributionClick?.invoke()
                    return true
                }
                val left = centerX - width / 2.0 / s
                val top = centerY - height / 2.0 / s
                fun distance(p: MapPin) = hypot((OsmMath.lonToX(p.longitude, zoom) - left) * s - event.x,
                    (OsmMath.latToY(p.latitude, zoom) - top) * s - event.y)
                // The nearest pin that is not hidden counts only within 24 dp of the tap, and it
                // is reported by its index.
                val hit = pins.filter { visiblePins?.contains(it.index) != false }.minByOrNull { distance(it) }
                if (hit != null && distance(hit) < 24 * scale) onPinClick?.invoke(hit.index)
            }
        }
        return true
    }

    companion object {
        /** The tile server: /tiles/{z}/{x}/{y}.png on the app's host (the host setting applies). */
        const val TILE_BASE = ApiClient.BASE + "/tiles"

        /** One tile client for every map view, built on first use. */
        var sharedClient: OkHttpClient? = null
    }
}
