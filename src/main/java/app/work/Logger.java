/*
 * A level-filtered wrapper around android.util.Log: each method forwards a call only when level is
 * at or below the Android priority it logs at. getInstance creates one shared Logger at DEBUG on
 * its first call.
 */
package app.work;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An opinionated logger wrapper to make logging easier.
 */
public final class Logger {
    public static final Object lock = new Object();

    public static volatile Logger instance;


    public final int level;

    public Logger(int level) {
        this.level = level;
    }

    @NonNull
    public static Logger getInstance() {
        // Holding the lock makes the null check and the creation atomic, so threads racing on the
        // first call all get the same Logger.
        synchronized (lock) {
            if (instance == null) {
                instance = new Logger(Log.DEBUG);
            }
            return instance;
        }
    }

    public final void debug(@NonNull String tag, @NonNull String message) {
        // Android priorities rise from DEBUG 3 through INFO 4 and WARN 5 to ERROR 6. With level
        // set to WARN, debug and info calls are dropped while warn and error calls still log.
        if (level <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public final void debugThrowable(@NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message, throwable);
        }
    }

    public final void error(@NonNull String tag, @NonNull String message) {
        if (level <= Log.ERROR) {
            Log.e(tag, message);
        }
    }

    public final void errorThrowable(@NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        if (level <= Log.ERROR) {
            Log.e(tag, message, throwable);
        }
    }

    public final void info(@NonNull String tag, @NonNull String message) {
        if (level <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    public final void warn(@NonNull String tag, @NonNull String message) {
        if (level <= Log.WARN) {
            Log.w(tag, message);
        }
    }

    /** Prefixes the tag with "WM-" and keeps at most 20 of its characters. */
    public static String tagWithPrefix(@NonNull String tag) {
        int length = tag.length();
        // A capacity of 23 fits the longest possible result. For a 25-character tag the output is
        // "WM-" plus its first 20 characters. A 20-character tag takes the substring path but
        // gives the same result as appending it whole.
        StringBuilder stringBuilder = new StringBuilder(23);
        stringBuilder.append("WM-");
        if (length >= 20) {
            stringBuilder.append(tag.substring(0, 20));
        } else {
            stringBuilder.append(tag);
        }
        return stringBuilder.toString();
    }
}
