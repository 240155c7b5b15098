/*
 * Condition interceptor that passes a fill only when its id is one of the configured ids.
 */
package com.landicorp.android.actsoul.statefiller;

import android.content.Intent;

public class WhenInFillHelper implements AbstractStateFiller.FillHelper {

	private int[] id;
	
	public WhenInFillHelper(int[] id) {
		super();
		this.id = id;
	}


	@Override
	public boolean fill(Object instance,String action, int data,Intent extras) {
		
		// The int parameter named data holds the id, and an empty id array never passes.
		for(int i = 0 ;i < id.length;i++){
			if(data == id[i]){
				return true;
			}
		}
		
		return false;
	}

}
