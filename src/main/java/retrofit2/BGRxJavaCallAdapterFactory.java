package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Lets the app's Retrofit services return RxJava 2 types (Observable, Single, Flowable...).
 * The call runs on the thread that subscribes; a non-2xx answer ends in HttpException.
 */
public class BGRxJavaCallAdapterFactory extends CallAdapter.Factory {
    private final CallAdapter.Factory delegate = RxJava2CallAdapterFactory.create();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return delegate.get(returnType, annotations, retrofit);
    }
}
