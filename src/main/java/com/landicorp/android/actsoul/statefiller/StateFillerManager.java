/*
 * Declares how state fillers are registered with a manager.
 */
package com.landicorp.android.actsoul.statefiller;

/**
 * <pre>
 * 状态填充器管理器
 * 
 * </pre>
 * 
 */
public interface StateFillerManager {

	public void addStateFiller(StateFiller filler);
	
}
