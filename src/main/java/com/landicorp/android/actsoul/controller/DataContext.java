package com.landicorp.android.actsoul.controller;

/**
 * the context to provide datacache and interface layer to control.
 * 
 * 
 */
public interface DataContext {
	
	/**
	 * Searched first when InterfaceObjectFactory looks up an object.
	 */
	public DataCache getControllerCache();
	
	/**
	 * Searched only when the controller cache holds nothing.
	 */
	public DataCache getApplicationCache();
}
