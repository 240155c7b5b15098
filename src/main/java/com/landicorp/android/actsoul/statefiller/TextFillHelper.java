/*
 * Writes a text state straight into a field that is itself a TextView.
 */
package com.landicorp.android.actsoul.statefiller;

import android.widget.TextView;

import java.lang.reflect.Field;

public class TextFillHelper extends AbstractStateFiller.FieldFillHelper<TextView> {

	private boolean refreshNull;
	
	public TextFillHelper(Field field,boolean refreshNull) {
		super(field);
		this.refreshNull = refreshNull;
	}


	@Override
	public boolean fillField(TextView fieldObject,
			String action,
			Object data) {
		// Null becomes an empty string only when refreshNull is set, and non-text data is ignored;
		// every path still returns true.
		if(data == null){
			if(refreshNull){
				data = "";
			}else{
				return true;
			}
		}else if(!(data instanceof CharSequence)){
			return true;
		}
		fieldObject.setText((CharSequence)data);
		return true;
	}

}
