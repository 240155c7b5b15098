// Stands in for the Baidu map SDK's BitmapDescriptor: a marker icon (the stand-in draws none).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
