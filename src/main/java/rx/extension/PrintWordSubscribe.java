package rx.extension;

import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Prints text as if typed: each text put in is emitted a character at a time, one every
 * {@link #WORD_INTERVAL_MS} ms, to the subscriber of Observable.create(this). Texts put in
 * before the subscription are kept. onCompleted ends the stream once all text is printed;
 * onError ends it with that error.
 */
public class PrintWordSubscribe implements ObservableOnSubscribe<String> {
    public static final long WORD_INTERVAL_MS = 50;

    private static final Object END = new Object();

    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();

    public void putText(String text) {
        if (text != null && text.length() > 0)
            queue.offer(text);
    }

    public void onCompleted() {
        queue.offer(END);
    }

    public void onError(Throwable e) {
        queue.offer(e);
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        try {
            print(emitter);
        } catch (InterruptedException e) {
            // disposed while waiting: nobody listens any more
        }
    }

    private void print(final ObservableEmitter<String> emitter) throws InterruptedException {
        // a disposal wakes the loop up, so the thread is not kept waiting for more text
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() {
                queue.offer(END);
            }
        });
        while (!emitter.isDisposed()) {
            Object item = queue.take();
            if (item == END) {
                emitter.onComplete();
                return;
            }
            if (item instanceof Throwable) {
                emitter.onError((Throwable) item);
                return;
            }
            String text = (String) item;
            int i = 0;
            while (i < text.length() && !emitter.isDisposed()) {
                int next = text.offsetByCodePoints(i, 1);
                emitter.onNext(text.substring(i, next));
                i = next;
                Thread.sleep(WORD_INTERVAL_MS);
            }
        }
    }
}
