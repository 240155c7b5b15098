/*
 * Invokes a named public method on an object by reflection and wraps its return value in a Bundle,
 * so arguments and results can travel through a Bundle-based interface. executeInterface unpacks
 * the argument values and types from the incoming Bundle and hands them to dynamicCall. It turns
 * checked reflection failures into RemoteException, while runtime exceptions, including those
 * thrown by the target method, pass through unchanged.
 */
package com.landicorp.android.actsoul.util;

import android.os.Bundle;
import android.os.RemoteException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射调用目标对象的方法
 *
 */
public class ProxyMethodExecutor {

    /**
     * Only static methods are offered, so construction is blocked.
     */
    private ProxyMethodExecutor() {
    }

    /**
     * 动态调用 method
     *
     * @param method      要调用的方法
     * @param object      调用者
     * @param args        参数
     * @param paramsType  参数类型
     * @return 返回值的包装
     * @throws NoSuchMethodException     method不存在
     * @throws IllegalArgumentException  参数类型不正确
     */
    private static Bundle dynamicCall(String method,
                                      Object object,
                                      Object[] args,
                                      Class<?>[] paramsType
                                      ) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> c = object.getClass();
        // getMethod finds public methods only, including inherited ones, and matches the exact
        // parameter types given.
        Method m = c.getMethod(method, paramsType);
        while (m == null) {
            c = c.getSuperclass();
            m = c.getMethod(method, paramsType);
        }
        Object result = m.invoke(object, args);

        // A null result, such as from a void method, gives a null Bundle. A Serializable result is
        // stored under "result" (an Integer 5 gives result=5), and any other object gives a Bundle
        // with hasResult=false.
        Bundle ret = null;
        if (result != null) {
            ret = new Bundle();
            if (result instanceof Serializable) {
                ret.putSerializable("result", (Serializable) result);
            } else {
                ret.putBoolean("hasResult", false);
            }
        }

        return ret;
    }

    /**
     * 使用反射来调用 obj 的业务方法
     *
     * @param obj        调用者
     * @param methodName 要调用的方法
     * @param extras     参数及参数类型
     * @return 返回值的包装
     * @throws android.os.RemoteException
     */
    public static Bundle executeInterface(Object obj, String methodName, Bundle extras) throws RemoteException {
        try {
            Object[] args = null;
            Class<?>[] argsT = null;
            if (extras != null) {
                args = (Object[]) extras.getSerializable("args");

                // The types arrive as an Object[] whose elements are cast one by one into a
                // Class<?>[] for getMethod; a non-Class element throws ClassCastException, which
                // is rethrown as a runtime exception.
                Object[] argsTTmp = (Object[]) extras.getSerializable("argsT");
                if (argsTTmp != null) {
                    argsT = new Class<?>[argsTTmp.length];
                    int c = 0;
                    for (Object o : argsTTmp) {
                        argsT[c++] = (Class<?>) o;
                    }
                }
            }
            return dynamicCall(methodName, obj, args, argsT);
        } catch (RuntimeException e) {
            throw e;
        } catch (InvocationTargetException e) {
            // Unwraps the target method's own runtime exception so callers see it directly;
            // checked causes become a bare RemoteException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            } else {
                e.printStackTrace();
                throw new RemoteException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

}
