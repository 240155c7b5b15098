/*
 * Calls a method annotated with AfterStateRefresh whenever state is filled. doConfig picks
 * SimpleHelper for a method with no parameters and Helper otherwise, and registers it with a null
 * state key. It adds the annotation's value conditions before its id conditions as interceptors.
 * Helper builds the argument list from the fill id and the extras Bundle.
 */
package com.landicorp.android.actsoul.statefiller;

import android.os.Bundle;

import com.landicorp.android.actsoul.annotation.AfterStateRefresh;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <pre>
 * 触发执行填充器<br>
 * 用于实现当状态改变时,调用指定实例中的方法
 * </pre>
 * 
 */
public class TriggerFiller extends AbstractStateFiller {

	@Override
	public void doConfig(Object instance, Method method) {
		
		AfterStateRefresh after = method.getAnnotation(AfterStateRefresh.class);
		if(after!=null){
			
			Class<?>[] paramTypes = method.getParameterTypes();
			BaseFillHelper helper ;
			if(paramTypes.length == 0){
				helper = new SimpleHelper(method);
				addHelper(null, helper);
			}else{
				helper = new Helper(method);
				addHelper(null, helper);
			}
			
			if(after.value().length > 0){
				helper.addInterceptor(new WhenFillHelper(after.value()));
			}
			
			if(after.idIn().length > 0){
				helper.addInterceptor(new WhenInFillHelper(after.idIn()));
			}
			
		}
	}

	static class Helper extends BaseFillHelper{
		
		Method method;
		Class<?>[] paramTypes;
		
		public Helper(Method method) {
			super();
			this.method = method;
		}

		@Override
		public boolean fillNow(Object instance, String action, int id,
				Bundle extras) {
			try {
				// Parameter types are read again on each call and stored in the field.
				paramTypes = method.getParameterTypes();
				
				Object[] params = new Object[paramTypes.length];
				// Only int and Bundle parameters are filled, with the id and the extras; other
				// slots stay null, so a primitive of another type makes invoke throw
				// IllegalArgumentException, which is rethrown as is.
				for(int i = 0 ;i < paramTypes.length ;i++){
					if(paramTypes[i] == int.class){
						params[i] = id;
					}else if(paramTypes[i] == Bundle.class){
						params[i] = extras;
					}
				}
				// Exceptions thrown by the called method arrive as InvocationTargetException and
				// are wrapped in IllegalArgumentException.
				method.invoke(instance, params);
				return true;
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(e);
			}
		}
		
	}
	
	static class SimpleHelper extends BaseFillHelper{
		
		Method method;
		
		public SimpleHelper(Method method) {
			super();
			this.method = method;
		}

		@Override
		public boolean fillNow(Object instance, String action, int id,
				Bundle extras) {
			try {
				method.invoke(instance);
				return true;
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(e);
			}
		}
		
	}
	
}
