/*
 * Forwards each call on a dynamic proxy to the controller. invoke packs the interface class,
 * arguments and parameter types into a Bundle, passes it with the method name to the engine that
 * subclasses supply through getEngine, and turns the Bundle it gets back into a return value or a
 * thrown error.
 */
package com.landicorp.android.actsoul;

import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 此类对应ControllerProxyCreator的代理修饰类<br>
 * 代理接口的方法调用将通过{@link ActivitySoulEngine#executeInterface(String, android.os.Bundle)}转交给Controller执行
 */
public abstract class ControllerInvocationHandler implements InvocationHandler {

	private Class<?> interfaceClass;

	public ControllerInvocationHandler(Class<?> interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Bundle param = new Bundle();
		param.putSerializable("class", interfaceClass);
		// The proxy passes null args for a method without parameters, so then only the class entry
		// is sent.
		if (args != null) {
			param.putSerializable("args", args);
			param.putSerializable("argsT", method.getParameterTypes());
		}
		Bundle result = getEngine().executeInterface(method.getName(), param);
		Object resultObj = null;
		if (result != null) {
			// A non-null "result" is returned as is. If it is null and "hasResult" is missing or
			// true, a stored "error" is rethrown, or null is returned when there is none. If
			// "hasResult" is false, the proxy itself is returned.
			if ((resultObj = result.getSerializable("result")) == null) {
				if (result.getBoolean("hasResult", true)) {
					Throwable e = (Throwable) result.getSerializable("error");
					if (e != null) {
						throw e;
					}
				} else {
					resultObj = proxy;
				}
			}
		}
		return resultObj;
	}

	protected abstract ActivitySoulEngine getEngine();

}
