/*
 * Orders Device objects lexicographically by the text form of their zoneId.
 */
package com.valdabex.utils;

import com.valdabex.bean.Device;

import java.util.Comparator;

public class SortClassZone implements Comparator{

	public int compare(Object o1, Object o2) {
		Device dev1 = (Device)o1;
        Device dev2 = (Device)o2;
        // Only the empty literal is trimmed, so ids compare as plain text.
        int flag = (dev1.zoneId+"".trim()).compareTo(dev2.zoneId+"".trim());
        return flag;
	}

}
