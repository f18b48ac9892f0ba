/*
 * Returns the first provider registered for a service type through Java's ServiceLoader, looked up
 * with the type's own class loader, or throws RuntimeException when none can be loaded.
 * loadOrDefault turns any such failure into a default value.
 */
package com.quaviro.utils;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ServiceLoaderHelper {

    public static <S> S load(Class<S> service) {
        S ret = null;
        ServiceLoader<S> serviceLoader = ServiceLoader.load(
                service, service.getClassLoader());
        try {
            Iterator<S> iter = serviceLoader.iterator();
            // Only the first provider in ServiceLoader's order is returned; any others are
            // ignored.
            if (iter.hasNext()) {
                ret = iter.next();
            }
        }catch (Throwable e){
            e.printStackTrace();
            // A failure that has a cause is rethrown wrapping that cause; one without a cause is
            // printed and then reported as not found below.
            if(e.getCause() != null){
                throw  new RuntimeException(e.getCause());
            }
        }
        if(ret == null){
            throw new RuntimeException(String.format("%s not found!", service.getName()));
        }
        return ret;
    }

    public static <S> S loadOrDefault(Class<S> service, S defalutValue){
        S instance = null;
        try {
            instance = ServiceLoaderHelper.load(service);
        }catch (Throwable e){
            // Any failure, including not found, returns the default value, which may be null.
            instance = defalutValue;
        }
        return instance;
    }
}
