/*
 * Orders DeviceAlarm objects by type, turned into text by string concatenation.
 */
package com.valdabex.utils;

import com.valdabex.bean.DeviceAlarm;

import java.util.Comparator;

public class SortClassTypeAlarm implements Comparator  {  
    @Override  
    public int compare(Object o1, Object o2) {  
    	DeviceAlarm s1 = (DeviceAlarm) o1;  
    	DeviceAlarm s2 = (DeviceAlarm) o2;
        
            	String st1=s1.type+"".trim();
                String st2=s2.type+"".trim();
                // Because this is text order, "10" sorts before "2", and a null type compares as
                // "null".
                int flag=st1.compareTo(st2); 
                return flag; 
        
    }  
      
}
