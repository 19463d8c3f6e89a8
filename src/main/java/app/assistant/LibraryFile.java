/*
 * Wraps a library held in a ByteBuffer. The constructor caches three section offsets from the
 * header and sets loaded. ensureLoaded throws the "library" code while loaded is false, and
 * readString decodes UTF-8 text at an absolute position. Static fields hold a shared instance, a
 * TokenizerUtils of 16 and the word pattern.
 */
package app.assistant;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import kotlin.text.Charsets;
import kotlin.text.Regex;
import tokenizer.TokenizerUtils;

/** A library file held in a {@link ByteBuffer}; three header ints are read at offsets 28, 32 and 36. */
public final class LibraryFile {
    public final int entryCount;
    public final float gate;
    public final ByteBuffer buffer;
    public FloatBuffer floats;
    public final int recordOffset;
    public final int stringOffset;
    public final int tokenOffset;
    public volatile boolean loaded;

    public static LibraryFile instance;
    public static final TokenizerUtils bufferPool = new TokenizerUtils(16);
    public static final Regex WORD_PATTERN = new Regex("[a-z0-9]+");

    public LibraryFile(int entryCount, float gate, @NonNull ByteBuffer buffer) {
        this.entryCount = entryCount;
        this.gate = gate;
        this.buffer = buffer;
        // These absolute reads leave the position alone and use the buffer's byte order. The
        // buffer needs at least 40 bytes, or an IndexOutOfBoundsException is thrown.
        this.recordOffset = buffer.getInt(28);
        this.stringOffset = buffer.getInt(32);
        this.tokenOffset = buffer.getInt(36);
        this.loaded = true;
    }

    public final void ensureLoaded() throws EngineNotReadyException {
        if (!loaded) throw new EngineNotReadyException("library");
    }

    @NonNull
    public final String readString(int position, int length) {
        byte[] temp = new byte[length];
        // duplicate shares the bytes but has its own position, so reading never moves the wrapped
        // buffer's position. A position plus length past the limit throws
        // BufferUnderflowException.
        ByteBuffer clone = buffer.duplicate();
        ((Buffer)clone).position(position);
        clone.get(temp);
        return new String(temp, Charsets.UTF_8);
    }
}
