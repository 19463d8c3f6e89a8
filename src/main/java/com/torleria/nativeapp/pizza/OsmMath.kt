/*
 * Converts longitude and latitude to Web Mercator pixel positions at a zoom level, and back again.
 * Tile helpers map a pixel to a tile index and wrap columns into range. fit() lowers zoom from
 * maxZoom until the points' bounding box fits the padded view, then returns that zoom and the
 * box's center.
 */
package com.torleria.nativeapp.pizza

import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

object OsmMath {
    const val TILE = 256.0
    const val MAX_ZOOM = 18
    const val MIN_ZOOM = 2
    private const val MAX_LAT = 85.05112878

    /**
     * The world doubles in size at each zoom level: zoom 2 gives 4 × 256 = 1024 pixels.
     */
    fun worldSize(zoom: Int): Double = (1L shl zoom).toDouble() * TILE

    fun lonToX(lon: Double, zoom: Int): Double = (lon + 180.0) / 360.0 * worldSize(zoom)

    fun latToY(lat: Double, zoom: Int): Double {
        // Clamping keeps tan and 1/cos finite near the poles, so y stays within the world.
        val clamped = lat.coerceIn(-MAX_LAT, MAX_LAT)
        val lr = clamped * Math.PI / 180.0
        val merc = ln(tan(lr) + 1.0 / cos(lr))
        return (1.0 - merc / Math.PI) / 2.0 * worldSize(zoom)
    }

    fun xToLon(x: Double, zoom: Int): Double = x / worldSize(zoom) * 360.0 - 180.0

    fun yToLat(y: Double, zoom: Int): Double {
        val ws = worldSize(zoom)
        val n = Math.PI - 2.0 * Math.PI * y / ws
        val latRad = atan(0.5 * (exp(n) - exp(-n)))
        return latRad * (180.0 / Math.PI)
    }

    fun tileIndex(p: Double): Int = kotlin.math.floor(p / TILE).toInt()

    fun wrapTileX(x: Int, zoom: Int): Int {
        val count = 1 shl zoom
        // Adding count before the second modulo wraps negative columns: x = -1 at zoom 2 gives 3.
        return (x % count + count) % count
    }

    data class Fit(val zoom: Int, val centerLat: Double, val centerLon: Double)

    fun fit(
        lats: DoubleArray,
        lons: DoubleArray,
        viewW: Double,
        viewH: Double,
        padPx: Double,
        pxPerWorldPx: Double,
        maxZoom: Int = 17,
    ): Fit {
        require(lats.size == lons.size && lats.isNotEmpty())
        var minLat = lats[0]; var maxLat = lats[0]
        var minLon = lons[0]; var maxLon = lons[0]
        for (i in lats.indices) {
            minLat = min(minLat, lats[i]); maxLat = max(maxLat, lats[i])
            minLon = min(minLon, lons[i]); maxLon = max(maxLon, lons[i])
        }
        /**
         * Padding comes off both sides, the result is floored at 1, and it is then scaled into
         * world pixels.
         */
        val availW = max(1.0, viewW - 2 * padPx) / pxPerWorldPx
        val availH = max(1.0, viewH - 2 * padPx) / pxPerWorldPx
        var zoom = maxZoom
        while (zoom > MIN_ZOOM) {
            val wx = lonToX(maxLon, zoom) - lonToX(minLon, zoom)
            // A larger latitude gives a smaller y, so the minLat y minus the maxLat y is a
            // positive height.
            val wy = latToY(minLat, zoom) - latToY(maxLat, zoom)
            if (wx <= availW && wy <= availH) break
            zoom--
        }
        val cx = (lonToX(minLon, zoom) + lonToX(maxLon, zoom)) / 2.0
        val cy = (latToY(minLat, zoom) + latToY(maxLat, zoom)) / 2.0
        return Fit(zoom, yToLat(cy, zoom), xToLon(cx, zoom))
    }
}
