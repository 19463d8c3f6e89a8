package com.torleria.nativeapp.ml.chef;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.nio.ByteBuffer;

/**
 * JNI bindings to {@code libroyalchef}. The library is loaded once when the class initialises;
 * {@link #getLoadError()} reports what {@code System.loadLibrary} threw, and
 * {@link #getSupported()} whether the library loaded and its native gate answered yes.
 */
public final class RoyalChefNative {

    // region statics

    /** The lone instance idiom. */
    public static final RoyalChefNative INSTANCE = new RoyalChefNative();

    /** What {@code System.loadLibrary} threw, or null when the library loaded. */
    private static final Throwable loadError;

    /** The lazily computed answer behind {@link #getSupported()}. */
    private static final Lazy<Boolean> supportedDelegate;

    // endregion

    static {
        Throwable failure;
        // Catching Throwable keeps an UnsatisfiedLinkError from failing class initialisation. The
        // error is kept for getLoadError instead.
        try {
            System.loadLibrary("royalchef");
            failure = null;
        } catch (Throwable loadFailure) {
            failure = loadFailure;
        }
        loadError = failure;
        // The answer is held by the delegate here and read through getSupported.
        supportedDelegate = LazyKt.lazy(RoyalChefNative::computeSupported);
    }

    /** Only {@link #INSTANCE} is constructed. */
    private RoyalChefNative() {}

    /** Computes the answer behind {@link #getSupported()} afresh, without the cached value. */
    public static boolean querySupported() {
        // This calls rcSupported again each time, unlike getSupported, which answers from the held
        // result.
        return computeSupported();
    }

    /** Whether the library loaded and {@link #rcSupported()} returned 1; computed once. */
    public final boolean getSupported() {
        return supportedDelegate.getValue();
    }

    /** The computation behind {@link #getSupported()}: any native failure counts as unsupported. */
    private static boolean computeSupported() {
        // rcSupported is called only after a successful load. Without the library, the call would
        // throw.
        if (loadError == null) {
            try {
                // Any answer other than 1 means unsupported.
                if (rcSupported() == 1) {
                    return true;
                }
            } catch (Throwable ignored) {
                // A native failure reports unsupported instead of reaching the caller.
                return false;
            }
        }
        return false;
    }

    /** The library load failure, or null when there was none. */
    public final Throwable getLoadError() {
        return loadError;
    }

    /** The native gate: 1 when the library supports this device. */
    public native static final int rcSupported();

    /**
     * Each native method below throws UnsatisfiedLinkError when the library did not load. Check
     * getSupported before calling one.
     */
    public native static final int fkInit(ByteBuffer mapped, int modelBytes, int maxContext);

    public native static final void fkThreadMain(int slot);

    public native static final void fkSetThreads(int n);

    public native static final int fkEval(int[] tokens, int offset, int count);

    public native static final int fkTruncate(int newPast);

    public native static final int fkArgmax();

    public native static final int fkSample(float temperature, int topK, float topP, float minP, float repeatPenalty, int seed);

    public native static final void fkReset();

    public native static final void fkSeed(int value);

    public native static final int fkVocab();

    public native static final ByteBuffer fkBias();

    public native static final ByteBuffer fkLogits();

    public native static final int fkMaxCtx();

    public native static final void fkRecallEnd();

    public native static final int fkRecallKey(float fwdOut[], byte codes8[]);

    public native static final int fkRecallDim();

    public native static final int krLoad(byte libBytes[]);

    public native static final int krVocab(int vocabIdx, byte wordOut[], int wordLen[]);

    public native static final int krSearch(byte convoTail[], int foldedIds[], int foldedCount, byte promptBytes[], int promptLen, int topC, int candIds[], float candVals[]);

    public native static final int krCiteOpen();

    public native static final float krGate();

    public native static final ByteBuffer krBias();

    public native static final ByteBuffer krLibrary();

    public native static final int krCiteBegin(byte promptBytes[]);

    public native static final int krCiteMask();

    public native static final int krCiteAccept(int lineIdx);

    public native static final ByteBuffer fkHistory();

    public native static final int fkNPast();

    public native static final ByteBuffer fkRopeTable(int rows);

    public native static final void fkRecallBegin();

    public native static final int fkRecallVector(float vecOut[]);

    public native static final int fkRecallBits();
}
