package com.landicorp.android.actsoul.controller;

import com.landicorp.android.actsoul.annotation.Scope;

/**
 * manage the relation between interface and class, consider scope property. 
 * 
 */
public class InterfaceObjectFactory {
	public interface Config {
		public Class<?> getImplClass(Class<?> trueClass);

	}

	private Config config;

	public InterfaceObjectFactory(Config config) {	
		this.config = config;
	}

	/**
	 * Returns an object already stored under the interface name in either cache. Otherwise it
	 * creates the configured class and stores it in the cache its Scope names, with CONTROLLER
	 * when there is no annotation, or in the application cache when the context has no
	 * controller cache.
	 */
	public Object createObject(Class<?> interfaceClass, DataContext dataContext) {
		Object obj = getObject(interfaceClass, dataContext);
		if (obj == null) {
			// The key is the interface name, not the impl class name.
			String reference = interfaceClass.getName();
			Class<?> implClass = config.getImplClass(interfaceClass);
			Scope scope = implClass.getAnnotation(Scope.class);
			Scope.ScopeType type = scope == null ? Scope.ScopeType.CONTROLLER
					: scope.value();
			DataCache dataCache = null;
			if (type == Scope.ScopeType.CONTROLLER) {
				dataCache = dataContext.getControllerCache();
				if (dataCache == null) {
					dataCache = dataContext.getApplicationCache();
				}
			} else if (type == Scope.ScopeType.APPLICATION) {
				dataCache = dataContext.getApplicationCache();
			}
			obj = dataCache.newData(reference, implClass);
		}
		return obj;
	}

	/**
	 * The controller cache wins over the application cache for the same name. A null cache is
	 * skipped.
	 */
	private Object getObject(Class<?> interfaceClass, DataContext dataContext) {
		String reference = interfaceClass.getName();
		DataCache dataCache = dataContext.getControllerCache();
		Object obj;
		if(dataCache!=null){
			obj = dataCache.getData(reference);
			if (obj != null) {
				return obj;
			}
		}
		dataCache = dataContext.getApplicationCache();
		if (dataCache != null) {
			obj = dataCache.getData(reference);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}
}
