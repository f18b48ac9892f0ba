package com.quaviro.sled.call;

import android.util.Pair;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/** The call duration clock: seconds since the call began and their "mm:ss" / "h:mm:ss" text. */
public class TimerText {
    /** Ticks every second, starting at startSeconds (0 for a new call). */
    public static Observable<Pair<Long, String>> createTimerObservable(final Long startSeconds) {
        final long start = startSeconds == null ? 0 : startSeconds;
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Pair<Long, String>>() {
                    @Override
                    public Pair<Long, String> apply(Long tick) {
                        long seconds = start + tick;
                        return new Pair<>(seconds, format(seconds));
                    }
                });
    }

    public static String format(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
