/*
 * Forwards every cache call unchanged to the DataCache given at construction; a subclass can
 * override single methods and leave the rest delegated.
 */
package com.landicorp.android.actsoul.controller;

/**
 * wrap dataCache and delegate every call to it.
 * 
 */
public class DataCacheWrapper implements DataCache {
	private DataCache baseCache;
	public DataCacheWrapper(DataCache cache){
		baseCache=cache;
	}

	@Override
	public Object getData(String reference) {
		return baseCache.getData(reference);
	}

	@Override
	public void putData(String reference, Object data) {
		baseCache.putData(reference, data);
	}

	@Override
	public Object newData(String reference, Class<?> clazz) {
		return baseCache.newData(reference, clazz);
	}
}
