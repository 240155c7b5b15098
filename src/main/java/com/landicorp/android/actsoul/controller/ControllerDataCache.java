/*
 * Per-controller data cache layered over a parent cache: reads check the local store first and
 * fall back to the parent, while writes and new objects go only to the local store.
 */
package com.landicorp.android.actsoul.controller;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ControllerDataCache extends DataCacheWrapper{
	private DefaultDataCache cache = new DefaultDataCache();
	private ActivityController controller;
	
	public ControllerDataCache(ActivityController controller, DataCache parent) {
		super(parent);
		this.controller = controller;
	}

	@Override
	public Object getData(String key) {
		// A key stored locally with a null value looks the same as an absent one, so the parent is
		// consulted in both cases.
		Object val = cache.getData(key);
		if(val == null){
			val = super.getData(key);
		}
		return val;
	}

	@Override
	public void putData(String key, Object data) {
		cache.putData(key, data);
	}

	/**
	 * Tries a public constructor that takes ActivityController, passing this controller. An
	 * exception thrown inside that constructor is rethrown wrapped, while a missing or unusable
	 * constructor falls through to the local cache's own newData.
	 */
	@Override
	public Object newData(String key, Class<?> cls) {
		Object data;
		// 优先使用以控制器为参数的构造函数，否则用无参构造函数，都存入本控制器的缓存
		try {
			Constructor<?> newCtor = cls.getConstructor(new Class[]{ActivityController.class});
			data = newCtor.newInstance(new Object[]{controller});
			if(data != null){
				putData(key, data);
				return data;
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getTargetException());
		}
		return cache.newData(key, cls);
	}
	
}
