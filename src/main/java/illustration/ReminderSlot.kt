package illustration

import android.graphics.Bitmap
import android.util.LruCache

/** The rendered-art cache, bounded by the bitmaps' bytes. */
class ReminderSlot(maxBytes: Int) : LruCache<String, Bitmap>(maxBytes) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
}
