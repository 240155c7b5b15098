/*
 * Orders Device objects by zoneId, turned into trimmed text.
 */
package com.valdabex.utils;

import com.valdabex.bean.Device;

import java.util.Comparator;

public class SortClassDeviceZone implements Comparator<Object>  {  
    @Override  
    public int compare(Object o1, Object o2) {
    	Device s1 = (Device) o1;  
    	Device s2 = (Device) o2;
        
            	String st1=(s1.zoneId+"").trim();
                String st2=(s2.zoneId+"").trim();
                // This is text order: "12" comes before "3", and a null zoneId compares as "null".
                int flag=st1.compareTo(st2); 
                return flag; 
        
    }  
      
}
