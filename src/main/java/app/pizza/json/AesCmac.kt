/*
 * Works through the three untyped slots, which each constructor or setter fills with a different
 * kind of object and each method casts back. With raw key bytes it computes AES-CMAC tags: the
 * constructor derives two subkeys from the key, and computeTag runs CBC-MAC over the message,
 * masking the final block with one of those subkeys. Other methods read the slots as GCM or CMAC
 * builder state, as a context with styled attributes, as a work database with an insertion
 * adapter, or as a handler for posting observers. A method called on an instance built for a
 * different role fails at its cast.
 */
package app.pizza.json

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import androidx.lifecycle.U_2
import androidx.lifecycle.m_2
import androidx.lifecycle.w_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import blocks.CharUtils
import bytes.ByteArrays
import cmac.CmacParameters
import cmac.CmacVariant
import app.work.CoroutineUtils
import content.ColorResources
import engine.EngineFactories
import engine.KeySizeValidator
import fips.FipsCompatibility
import gcm.GcmKey
import gcm.GcmParameters
import gcm.GcmVariant
import mac.MacFunction
import material.ByteSequence
import primitives.PrefixKey
import query.PooledQuery
import resources.FontResources
import widget.DrawableManager
import widget.KeyMaterial
import widget.TextFontCallback
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

// The three untyped slots are shared by several roles: CMAC key and subkeys, parameter
// builder state, a styled-attributes wrapper, a tag DAO and a lifecycle dispatcher.
class AesCmac : MacFunction {
    var key: Any? = null
    var subkey1: Any? = null
    var subkey2: Any? = null

    constructor(keyBytes: ByteArray) {
        // The key length is checked first, so a bad length fails before any cipher is set up.
        KeySizeValidator.validateAesKeySize(keyBytes.size)
        val aesKey = SecretKeySpec(keyBytes, "AES")
        key = aesKey
        if (!FipsCompatibility.isCompatible(1)) {
            throw GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.")
        } else {
            val cipher = EngineFactories.CIPHER.engine.getInstance("AES/ECB/NoPadding") as Cipher
            // Mode 1 is Cipher.ENCRYPT_MODE, and ECB without padding encrypts exactly one 16-byte
            // block per call, which is the primitive CMAC is built on.
            cipher.init(1, aesKey)
            // Subkeys are successive doublings of the encrypted zero block
            val firstBlock = CharUtils.doubleBlock(cipher.doFinal(ByteArray(16)))
            // subkey1 masks a final block that is full, and subkey2 masks a final block that was
            // padded.
            subkey1 = firstBlock
            subkey2 = CharUtils.doubleBlock(firstBlock)
        }
    }

    override fun computeTag(outputLength: Int, message: ByteArray): ByteArray {
        // The tag is cut from a single 16-byte AES block, so it can never be longer than 16 bytes.
        if (outputLength > 16) {
            throw InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes")
        } else if (!FipsCompatibility.isCompatible(1)) {
            throw GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.")
        } else {
            val cipher = EngineFactories.CIPHER.engine.getInstance("AES/ECB/NoPadding") as Cipher
            cipher.init(1, key as SecretKeySpec)
            // An empty message still counts as one block and goes down the padded path, giving
            // 0x80 followed by zeros. A 20-byte message gives 2 blocks, with the last one starting
            // at 16 and holding 4 bytes.
            val blockCount = Math.max(1, Math.ceil(message.size.toDouble() / 16.0).toInt())
            // Build Mn from last block (partial or full)
            val lastBlockStart = (blockCount - 1) * 16
            // Only a non-empty message whose length is a multiple of 16 ends on a full block: with
            // 32 bytes, lastBlockStart is 16 and 16 + 16 == 32.
            val Mn: ByteArray = if (lastBlockStart + 16 == message.size) {
                ByteArrays.xorRange(lastBlockStart, 0, 16, message, subkey1 as ByteArray)
            } else {
                val partial = Arrays.copyOfRange(message, lastBlockStart, message.size)
                if (partial.size >= 16) {
                    throw IllegalArgumentException("x must be smaller than a block.")
                } else {
                    val padded = Arrays.copyOf(partial, 16)
                    // -128 is the byte 0x80, a single 1 bit that marks where padding starts, and
                    // copyOf has already left the rest of the block zero.
                    padded[partial.size] = -128
                    ByteArrays.xor(padded, subkey2 as ByteArray)
                }
            }
            // CBC-MAC: process all full blocks, then final block
            var X = ByteArray(16)
            for (i in 0 until blockCount - 1) {
                // Each earlier block is XORed into the running state and then encrypted, and the
                // last block is saved for the final step because it needs the subkey mask.
                X = cipher.doFinal(ByteArrays.xorRange(0, i * 16, 16, X, message))
            }
            // The final encryption of Mn XOR state is cut to outputLength bytes, so 0 gives an
            // empty tag.
            return Arrays.copyOf(cipher.doFinal(ByteArrays.xor(Mn, X)), outputLength)
        }
    }

    /** Build [GcmKey] from accumulated builder state. */
    fun buildGcmParameters(): GcmKey {
        // In this role key holds the parameters, subkey1 holds the key material and subkey2 holds
        // the optional id.
        val keyTemplate = key as GcmParameters?
        if (keyTemplate == null || subkey1 == null) {
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }
        if (keyTemplate.keySizeBytes != ((subkey1 as KeyMaterial).keyBytes as ByteSequence).data.size) {
            throw GeneralSecurityException("Key size mismatch")
        }
        val variant = keyTemplate.variant
        val noPrefix = GcmVariant.NO_PREFIX
        // An id has to be present exactly when the variant uses a prefix, and absent for
        // NO_PREFIX.
        if (variant != noPrefix && subkey2 == null) {
            throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
        }
        if (variant == noPrefix && subkey2 != null) {
            throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
        }
        // Prefixed variants get 5 bytes, a marker byte (0 for CRUNCHY, 1 for TINK) followed by the
        // id as a big-endian int, so TINK with id 1 gives 01 00 00 00 01.
        val outputPrefix = when {
            variant == noPrefix -> ByteSequence.copyFrom(ByteArray(0))
            variant == GcmVariant.CRUNCHY -> ByteSequence.copyFrom(
                ByteBuffer.allocate(5).put(0.toByte()).putInt((subkey2 as Int)).array()
            )
            variant == GcmVariant.TINK -> ByteSequence.copyFrom(
                ByteBuffer.allocate(5).put(1.toByte()).putInt((subkey2 as Int)).array()
            )
            else -> throw IllegalStateException("Unknown AesGcmParameters.Variant: " + (key as GcmParameters).variant)
        }
        return GcmKey(keyTemplate, subkey1 as KeyMaterial, outputPrefix, subkey2 as Int?)
    }

    /** Build [CmacParameters] from accumulated builder state. */
    fun buildCmacParameters(): CmacParameters {
        // In this role key holds the key size, subkey1 the tag size and subkey2 the variant, and
        // each one that is missing fails with its own message.
        val keySize = key as Int? ?: throw GeneralSecurityException("key size not set")
        if (subkey1 == null) throw GeneralSecurityException("tag size not set")
        if (subkey2 == null) throw GeneralSecurityException("variant not set")
        return CmacParameters(keySize, subkey1 as Int, subkey2 as CmacVariant)
    }

    /**
     * Once recycled, the attributes in subkey1 can no longer be read by the getters below.
     */
    fun recycleAttributes() {
        (subkey1 as TypedArray).recycle()
    }

    fun getColorStateList(index: Int): ColorStateList? {
        val ta = subkey1 as TypedArray
        // A resource reference is resolved first through ColorResources with the stored context.
        // If that gives nothing, or the value is not a reference, the TypedArray resolves it
        // itself.
        if (ta.hasValue(index)) {
            val resId = ta.getResourceId(index, 0)
            if (resId != 0) {
                val c = ColorResources.getColorStateList(key as android.content.Context, resId)
                if (c != null) return c
            }
        }
        return ta.getColorStateList(index)
    }

    fun getDrawable(index: Int): Drawable? {
        val ta = subkey1 as TypedArray
        if (ta.hasValue(index)) {
            val resId = ta.getResourceId(index, 0)
            if (resId != 0) {
                return CoroutineUtils.getDrawable(key as android.content.Context, resId)
            }
        }
        return ta.getDrawable(index)
    }

    /**
     * Unlike getDrawable, this returns null without any fallback when the attribute is missing or
     * is not a reference, and it does the lookup while holding the DrawableManager instance's
     * lock.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        val ta = subkey1 as TypedArray
        if (ta.hasValue(index)) {
            val resId = ta.getResourceId(index, 0)
            if (resId != 0) {
                val s = DrawableManager.get()
                val ctx = key as android.content.Context
                synchronized(s) {
                    return s.resourceManager.getDrawable(ctx, resId, true)
                }
            }
        }
        return null
    }

    fun getFont(fontFontFamilyAttr: Int, style: Int, result: TextFontCallback): Typeface? {
        val ta = subkey1 as TypedArray
        val resId = ta.getResourceId(fontFontFamilyAttr, 0)
        // A resource id of 0 means the attribute is unset, and then no font is loaded.
        if (resId == 0) return null
        if (subkey2 == null) {
            // The TypedValue is created on the first call and kept in subkey2, so later calls
            // reuse it.
            subkey2 = TypedValue()
        }
        val ctx = key as android.content.Context
        val typedValue = subkey2 as TypedValue
        val lock = FontResources.typedValueCache
        // A restricted context also gets null instead of a font.
        if (ctx.isRestricted) return null
        return FontResources.loadFont(ctx, resId, typedValue, style, result, true, false)
    }

    companion object {
        @JvmField
        var instance: AesCmac? = null

        @JvmStatic
        fun fromAttributes(
            context: android.content.Context,
            attrs: AttributeSet?,
            defaultStyle: IntArray,
            defaultStyleApi: Int
        ): AesCmac {
            // The styled attributes are obtained with default style resource 0, and the new
            // instance keeps them in subkey1 until recycleAttributes is called.
            return AesCmac(context, context.obtainStyledAttributes(attrs, defaultStyle, defaultStyleApi, 0))
        }
    }

    constructor(context: android.content.Context, typedArray: TypedArray) {
        key = context
        subkey1 = typedArray
    }

    fun setKeySize(keySize: Int) {
        // Only 16 and 32 bytes are accepted. The error message reports bits, so passing 24 reports
        // 192.
        if (keySize == 16 || keySize == 32) {
            key = keySize
            return
        }
        val errMessage = String.format(
            "Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
            keySize * 8
        )
        throw InvalidAlgorithmParameterException(errMessage)
    }

    constructor(handler: Runnable) {
        // In this role key is the handler, subkey1 is a list that can be iterated while it
        // changes, and subkey2 is a map.
        subkey1 = CopyOnWriteArrayList<Any>()
        subkey2 = HashMap<Any, Any>()
        key = handler
    }

    constructor()

    /**
     * Entries are found by the key built from the topic bytes, and a missing entry gives an empty
     * list rather than null.
     */
    fun lookup(topic: ByteArray): List<*> {
        val firstOctet = PrefixKey(topic)
        @Suppress("UNCHECKED_CAST")
        return ((key as ConcurrentMap<Any, Any>)[firstOctet] as List<*>?) ?: Collections.EMPTY_LIST
    }

    fun queryDistinctTags(workSpecId: String): ArrayList<String> {
        val sql = PooledQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1)
        sql.bindString(workSpecId, 1)
        val workDatabase: WorkDatabase = key as WorkDatabase_Impl
        workDatabase.b()
        val cursor: Cursor = workDatabase.m(sql)
        // The cursor and the pooled query are both released in finally, even when reading a row
        // throws.
        try {
            val result = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0))
            }
            return result
        } finally {
            cursor.close()
            sql.release()
        }
    }

    fun insertTags(workSpecId: String, tags: Set<String>) {
        // Each tag goes through its own try/finally, so the finally call runs for that tag even if
        // its insert throws, and the exception then ends the loop.
        for (tag in tags) {
            val workTag = TagEntry(tag, workSpecId)
            val workDatabase: WorkDatabase = key as WorkDatabase_Impl
            workDatabase.b()
            workDatabase.c()
            try {
                (subkey1 as TagInsertionAdapter).insert(workTag)
                workDatabase.p()
            } finally {
                workDatabase.k()
            }
        }
    }

    fun observe(observer: m_2) {
        // Any earlier object in subkey2 has run() called before it is replaced, and the new one is
        // posted at the front of the handler's queue, ahead of messages already waiting.
        val old = subkey2 as U_2?
        old?.run()
        val creator = U_2(key as w_2, observer)
        subkey2 = creator
        (subkey1 as Handler).postAtFrontOfQueue(creator)
    }
}
