/*
 * Spinner adapter for plain String items; it only fixes AbstractSpinerAdapter's type parameter to
 * String.
 */
package com.valdabex.adapter;

import android.content.Context;

/**
 * 普通的自定义控件适配器,也可以是实现普通的String类型适配器
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context){
		super(context);
	}
}
