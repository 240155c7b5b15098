/*
 * Contract through which a BindingHandler adds itself to, or removes itself from, the activity it
 * binds to.
 */
package com.landicorp.android.actsoul;

public interface BindingHandlerManager {

	void addBindingHandler(BindingHandler handler);
	
	void removeBindingHandler(BindingHandler handler);
	
}
