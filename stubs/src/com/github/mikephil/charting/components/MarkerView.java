// Stands in for MPAndroidChart 2.0.x's MarkerView: a layout shown at the picked entry, filled by the subclass.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Shows the picked entry of the data set. */
	public abstract void refreshContent(Entry e, int dataSetIndex);

	/** Where the marker's left edge stands from the picked point. */
	public abstract int getXOffset();

	/** Where the marker's top edge stands from the picked point. */
	public abstract int getYOffset();

	public void draw(Canvas canvas, float posx, float posy) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.save();
		canvas.translate(posx + getXOffset(), posy + getYOffset());
		draw(canvas);
		canvas.restore();
	}
}
