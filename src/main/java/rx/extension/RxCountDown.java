/*
 * Builds an Observable countdown from interval, cut to count ticks and mapped to the remaining
 * number.
 */
package rx.extension;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * A countdown: after initialDelay, emits count, count - 1, ... 1, one value each period, then
 * completes.
 */
public class RxCountDown {

    public static Observable<Integer> countdown(long initialDelay, long period, TimeUnit unit, final int count) {
        // A count of zero or less completes at once, without waiting initialDelay.
        if (count <= 0)
            return Observable.empty();
        return Observable.interval(initialDelay, period, unit)
                .take(count)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) {
                        // Ticks run 0 to count - 1, so a count of 3 gives 3, 2, 1.
                        return count - tick.intValue();
                    }
                });
    }
}
