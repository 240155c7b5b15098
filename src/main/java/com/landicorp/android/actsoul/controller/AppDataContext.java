/*
 * Supplies data caches: one application-wide cache, plus per-controller contexts whose controller
 * cache falls back to that shared one.
 */
package com.landicorp.android.actsoul.controller;

public class AppDataContext implements DataContext{
	
	private DataCache cacheForApp;
	{
		cacheForApp = new DefaultDataCache(); 
	}
	
	@Override
	public DataCache getControllerCache() {
		return null;
	}

	@Override
	public DataCache getApplicationCache() {
		return cacheForApp;
	}
	
	public DataContext newControllerContext(final ActivityController controller){
		return new DataContext(){
			private DataCache cache = new ControllerDataCache(controller, cacheForApp);
			@Override
			public DataCache getControllerCache() {
				return cache;
			}

			@Override
			public DataCache getApplicationCache() {
				return cacheForApp;
			}
			
		};
	}
}
