/*
 * In-memory DataCache backed by a HashMap that is created on the first put; every method locks on
 * this instance, so calls from several threads run one at a time.
 */
package com.landicorp.android.actsoul.controller;

import java.util.HashMap;

/**
 * default data cache.
 * just a memory cache.
 *
 */
public class DefaultDataCache implements DataCache {
	/**
	 * Stays null until the first putData; getData treats a null map as empty and returns null.
	 */
	private HashMap<String,Object> data;
	
	@Override
	public Object getData(String id) {
		synchronized(this){
			return data==null?null:data.get(id);
		}
	}

	@Override
	public void putData(String id, Object obj) {
		synchronized(this){
			if(data==null){
				data=new HashMap<String, Object>();
			}
			data.put(id, obj);
		}
	}

	@Override
	public Object newData(String id, Class<?> clazz) {
		synchronized(this){
			Object obj=null;
			try {
				// Needs an accessible no-argument constructor; both reflective failures are
				// rethrown as IllegalAccessError carrying the original message.
				obj = clazz.newInstance();
			} catch (InstantiationException e) {
				throw new IllegalAccessError(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new IllegalAccessError(e.getMessage());
			}
			// Re-entering this instance's own monitor is allowed, so the nested lock cannot
			// deadlock; an existing entry under id is replaced.
			putData(id, obj);
			return obj;
		}
	}

}
