package app.assistant

import com.torleria.nativeapp.ml.chef.RoyalChefNative
import tokenizer.TokenizerUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.MappedByteBuffer

/**
 * Native inference engine over a memory-mapped model; fills the rotary
 * cos/sin tables and maps the native bias and history buffers at load.
 */
class ChefEngine2(model: MappedByteBuffer, threads: Int) {

    var threads = 1
    private val model: ByteBuffer
    val vocabSize: Int
    val maxContext: Int
    val recallBits: Int
    val recallDim: Int
    val bias: FloatBuffer
    val tokens: IntBuffer

    init {
        this.model = model

        // Non-zero is a failure; -100 marks an allocation failure.
        val handle = RoyalChefNative.fkInit(model, model.capacity(), threads)
        if (handle != 0) throw EngineException(if (handle == -100) "memory" else "engine-init")
        // duplicate leaves the caller's position and byte order alone. Header fields are read
        // little-endian at absolute offsets.
        val header = model.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        val dim = header.getInt(36)
        val modelCosineWindow = header.getFloat(64)
        header.getInt(44)
        maxContext = RoyalChefNative.fkMaxCtx()
        vocabSize = RoyalChefNative.fkVocab()
        val pairs = dim / 2
        // Sized at maxContext*4*dim bytes, which holds cos then sin at maxContext*dim/2 floats
        // each. With dim 64 and context 2048 that is 65536 floats apiece.
        val rope = TokenizerUtils.nativeOrderBuffer(RoyalChefNative.fkRopeTable(maxContext * 4 * dim)).asFloatBuffer()
        val cos = FloatArray(maxContext * pairs)
        val sin = FloatArray(maxContext * pairs)
        for (i in 0 until pairs) {
            // Pair i gets window^(-2i/dim), so window 10000, dim 64 and i 16 give 0.01. StrictMath
            // keeps the results identical on every device.
            val angle = (i * 2.0 / dim.toDouble()).let { StrictMath.pow(modelCosineWindow.toDouble(), it) }.let { 1.0 / it }.toFloat()
            for (position in 0 until maxContext) {
                // The angle and the product are both rounded to float before cos and sin are
                // taken.
                val theta = (position.toDouble() * angle).toFloat().toDouble()
                cos[position * pairs + i] = StrictMath.cos(theta).toFloat()
                sin[position * pairs + i] = StrictMath.sin(theta).toFloat()
            }
        }
        // Both puts start at 0, so sin follows cos with no gap.
        rope.position(0)
        rope.put(cos)
        rope.put(sin)
        bias = TokenizerUtils.nativeOrderBuffer(RoyalChefNative.fkBias()).asFloatBuffer()
        tokens = TokenizerUtils.nativeOrderBuffer(RoyalChefNative.fkHistory()).asIntBuffer()
        TokenizerUtils.nativeOrderBuffer(RoyalChefNative.fkLogits()).asFloatBuffer()

        this.recallBits = RoyalChefNative.fkRecallBits()
        this.recallDim = if (recallBits > 0) RoyalChefNative.fkRecallDim() else 0
    }

    /** Evaluates the tokens in chunks of at most 4096. */
    fun evalTokens(ids: IntArray, from: Int, until: Int) {
        var at = from
        while (at < until) {
            // For example, 10000 tokens run as chunks of 4096, 4096 and 1808.
            val forward = minOf(4096, until - at)
            val error = RoyalChefNative.fkEval(ids, at, forward)
            // -3 means the context is full, and any other non-zero code is a generic eval
            // failure.
            if (error == -3) throw EngineException("context")
            if (error != 0) throw EngineException("engine-eval")
            at += forward
        }
    }

    /** Copies one bias value per vocabulary token into the native bias buffer. */
    fun setBias(values: FloatArray) {
        // A wrong-length array is rejected before the native buffer is written.
        if (values.size != vocabSize) throw EngineException("bias")
        bias.position(0)
        bias.put(values)
    }

    companion object {
        private val bufferPool = TokenizerUtils(15)

        @Volatile var instance: ChefEngine2? = null
    }
}
