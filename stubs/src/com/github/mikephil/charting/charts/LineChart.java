// Stands in for MPAndroidChart 2.0.x's LineChart: keeps its data, settings and listener; a tap picks the entry under it (no line is drawn).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

public class LineChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private LineData data;
	private OnChartValueSelectedListener listener;
	private MarkerView markerView;
	private boolean touchEnabled = true;
	private boolean highlightEnabled = true;
	private Entry selected;
	private float selectedX, selectedY;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		this.data = data;
		selected = null;
	}

	public void clear() {
		setData(null);
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	/**
	 * These settings are ignored in this stub, whereas MPAndroidChart applies them to drawing and
	 * gestures: grid fill, description text, dragging, scaling and pinch zoom.
	 */
	public void setDrawGridBackground(boolean enabled) {
	}

	public void setDescription(String description) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setHighlightIndicatorEnabled(boolean enabled) {
	}

	/**
	 * This does nothing in this stub, unlike MPAndroidChart, which animates the values rising
	 * along the y axis over the given milliseconds.
	 */
	public void animateY(int durationMillis) {
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** A tap picks the first data set's entry at the x index under it (the x values spread evenly over the width). */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && highlightEnabled) {
			int xIndex = Math.round(event.getX() / getWidth() * (data.getXVals().size() - 1));
			selected = null;
			for (Entry e : data.getDataSetByIndex(0).getYVals()) {
				if (e.getXIndex() == xIndex) {
					selected = e;
				}
			}
			if (selected == null) {
				if (listener != null) {
					listener.onNothingSelected();
				}
			} else {
				selectedX = event.getX();
				selectedY = event.getY();
				if (markerView != null) {
					markerView.refreshContent(selected, 0);
				}
				if (listener != null) {
					listener.onValueSelected(selected, 0, new Highlight(xIndex, 0));
				}
			}
			invalidate();
		}
		return true;
	}

	/** Only the marker of the picked entry is drawn, where it was tapped. */
	@Override
	protected void onDraw(Canvas canvas) {
		if (selected != null && markerView != null) {
			markerView.draw(canvas, selectedX, selectedY);
		}
	}
}
