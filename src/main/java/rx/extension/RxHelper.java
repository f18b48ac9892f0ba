package rx.extension;

import java.util.NoSuchElementException;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Blocking helpers for code that already runs off the main thread.
 */
public class RxHelper {

    /**
     * Subscribes on the calling thread and waits for the first item, which is returned. An error
     * of the observable is thrown as it is (wrapped only when it is no Exception or Error).
     */
    public static <T> T getNextFirstResult(Observable<T> observable) throws Exception {
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        final boolean[] received = new boolean[1];
        observable.take(1).blockingSubscribe(new Consumer<T>() {
            @Override
            public void accept(T t) {
                result[0] = t;
                received[0] = true;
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
        if (error[0] instanceof Exception)
            throw (Exception) error[0];
        if (error[0] instanceof Error)
            throw (Error) error[0];
        if (error[0] != null)
            throw new Exception(error[0]);
        if (!received[0])
            throw new NoSuchElementException("the observable completed without an item");
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
