package rx.extensions;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Runs an observable to its end on the calling thread.
 */
public class RxHelper {

    /**
     * Waits until the observable completes and returns its last item (null when it had none).
     * Its error is thrown as it is.
     */
    public static <T> T runSync(Observable<T> observable) throws Throwable {
        return runSync(observable, null);
    }

    /**
     * As runSync, handing each item to onNext on the calling thread as it comes.
     */
    public static <T> T runSync(Observable<T> observable, final Consumer<? super T> onNext) throws Throwable {
        final Object[] last = new Object[1];
        final Throwable[] error = new Throwable[1];
        observable.blockingSubscribe(new Consumer<T>() {
            @Override
            public void accept(T t) throws Exception {
                last[0] = t;
                if (onNext != null)
                    onNext.accept(t);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                error[0] = throwable;
            }
        }, new Action() {
            @Override
            public void run() {
            }
        });
        if (error[0] != null)
            throw error[0];
        @SuppressWarnings("unchecked")
        T t = (T) last[0];
        return t;
    }
}
