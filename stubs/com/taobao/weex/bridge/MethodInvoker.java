// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class MethodInvoker implements Invoker {
    final Method mMethod;
    final Type[] mParam;
    final boolean mRunOnUIThread;

    public MethodInvoker(Method method, boolean runOnUIThread) {
        mMethod = method;
        mParam = method.getGenericParameterTypes();
        mRunOnUIThread = runOnUIThread;
    }

    @Override
    public Object invoke(Object receiver, Object... params) throws InvocationTargetException, IllegalAccessException {
        return mMethod.invoke(receiver, params);
    }

    @Override
    public Type[] getParameterTypes() {
        return mParam;
    }

    @Override
    public boolean isRunOnUIThread() {
        return mRunOnUIThread;
    }
}
