// Stands in for the Baidu map SDK's BitmapDescriptorFactory: marker icons from a view or a drawable (none is drawn).
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BitmapDescriptorFactory {
	/** An icon of the view, showing its texts. */
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(text(view).trim());
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor("");
	}

	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += text(((ViewGroup) view).getChildAt(i));
			}
		}
		return text;
	}
}
