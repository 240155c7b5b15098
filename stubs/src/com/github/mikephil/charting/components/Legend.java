// Stands in for MPAndroidChart 2.0.x's Legend: the chart's legend (the stand-in draws none).
package com.github.mikephil.charting.components;

public class Legend {
}
