/*
 * Wraps a Service as a Context and carries the objects that its controllers share: the data
 * context, the controller pool, the service binder, an interface object factory and a string-keyed
 * map of global objects. Every member is filled through a setter after construction, so a setter
 * must have run before its getter or delegate is used; ActivityController reads the data context
 * in onCreate and calls unregisterController on stop. getCurrentService casts the wrapped context
 * back to Service.
 */
package com.landicorp.android.actsoul.content;

import android.app.Application;
import android.app.Service;
import android.content.ContextWrapper;
import android.os.IBinder;

import com.landicorp.android.actsoul.controller.ActivityController;
import com.landicorp.android.actsoul.controller.ActivityControllerPool;
import com.landicorp.android.actsoul.controller.AppDataContext;
import com.landicorp.android.actsoul.controller.InterfaceObjectFactory;

import java.util.HashMap;

public class ControllerContext extends ContextWrapper {

	private AppDataContext dataContext;

	/**
	 * Created on the first setGlobalObject; until then getGlobalObject returns null, as it does
	 * for a missing key.
	 */
	private HashMap<String, Object> globalObjects;

	/**
	 * Delegates to the pool, so setControllerPool must have been called first.
	 */
	public void unregisterController(String id, String controllerName) {
		pool.unregisterController(id, controllerName);
	}

	public void setControllerPool(ActivityControllerPool controllerPool) {
		this.pool = controllerPool;
	}

	private ActivityControllerPool pool;

	private IBinder serviceBinder;

	private InterfaceObjectFactory infObjFactory;

	/**
	 * Counts the controllers of the given class that the pool currently holds.
	 */
	public int getControllerNum(
			Class<? extends ActivityController> controllerClassName) {
		return this.pool.getControllerNum(controllerClassName);
	}

	public void setGlobalObject(String key, Object obj) {
		if (globalObjects == null) {
			globalObjects = new HashMap<String, Object>();
		}

		globalObjects.put(key, obj);
	}

	public Object getGlobalObject(String key) {

		return globalObjects == null ? null : globalObjects.get(key);
	}

	public Application getApplication() {
		return getCurrentService().getApplication();
	}

	public Service getCurrentService() {
		// The cast holds because the only constructor accepts a Service as the base context.
		return (Service) getBaseContext();
	}

	public ControllerContext(Service base) {
		super(base);
	}

	public IBinder getServiceBinder() {
		return serviceBinder;
	}

	public void setServiceBinder(IBinder serviceBinder) {
		this.serviceBinder = serviceBinder;
	}

	public InterfaceObjectFactory getInterfaceObjectFactory() {
		return infObjFactory;
	}

	public void setInterfaceObjectFactory(InterfaceObjectFactory factory) {
		this.infObjFactory = factory;
	}

	public AppDataContext getDataContext() {
		return dataContext;
	}

	public void setDataContext(AppDataContext dataContext) {
		this.dataContext = dataContext;
	}

}
