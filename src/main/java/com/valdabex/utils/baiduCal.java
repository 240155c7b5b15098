/*
 * Picks a Baidu map zoom level from the straight-line distance between two box corners, using a
 * table of scale lengths in metres.
 */
package com.valdabex.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 最小比例尺是 50米 20级
 */
public class baiduCal {
	/**
	 * 根据两个点的经纬度来获取中心地图的级别
	 * @return  放大级别
	 */
	public static int getZoom(double maxLng,double minLng,double maxLat,double minLat){
		int[] m=new int[]{50,100,200,500,1000,2000,5000,10000,20000,25000,50000,100000,200000,500000,1000000,2000000};
		int i=0;
		LatLng ln1=new LatLng(maxLat, maxLng);
		LatLng ln2=new LatLng(minLat, minLng);
		double d=DistanceUtil.getDistance(ln1, ln2);
		for(i=0;i<m.length;i++){
			double temp=m[i]-d;
			if(temp>0){
				// With d=300, 500 at i=3 is the first larger entry, giving 17; past 2,000,000 the
				// loop ends with i=16 and returns 5.
				return 18-i+2;
			}
		}
		return 18-i+3;
	}
}
