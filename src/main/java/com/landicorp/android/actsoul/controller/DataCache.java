package com.landicorp.android.actsoul.controller;

/**
 * a cache for control.
 *
 */
public interface DataCache {
	/**
	 * get an object by id. return null if not exist.
	 *  
	 * @param id
	 * @return
	 */
	public Object getData(String id);
	
	/**
	 * put an object into cache.
	 * 
	 * @param id
	 * @param obj
	 */
	public void putData(String id,Object obj);
	
	/**
	 * create a new object and put it to cache.
	 * 
	 * @param id
	 * @param clazz
	 * @return
	 */
	public Object newData(String id, Class<?> clazz);
}
