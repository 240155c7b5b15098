/*
 * Writes a text state into a TextView found by viewId inside the View held in the field.
 */
package com.landicorp.android.actsoul.statefiller;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

public class TextViewFillHelper extends AbstractStateFiller.FieldFillHelper<View> {

	private int viewId;
	private boolean refreshNull ;
	public TextViewFillHelper(Field field,int viewId,boolean refreshNull) {
		super(field);
		this.viewId = viewId;
		this.refreshNull = refreshNull;
	}


	@Override
	public boolean fillField(View fieldObject,String action,Object data) {
		if(data == null){
			if(refreshNull){
				data = "";
			}else{
				return true;
			}
		}else if(!(data instanceof CharSequence)){
			return true;
		}
		// The lookup runs on every fill rather than being cached; null data without refreshNull,
		// and non-CharSequence data, return before it.
		TextView textView = (TextView)fieldObject.findViewById(viewId);
		textView.setText((CharSequence)data);
		return true;
	}

}
