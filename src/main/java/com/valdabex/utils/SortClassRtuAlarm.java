/*
 * Orders DeviceAlarm objects by rtuSn, turned into text by string concatenation.
 */
package com.valdabex.utils;

import com.valdabex.bean.DeviceAlarm;

import java.util.Comparator;

public class SortClassRtuAlarm implements Comparator  {  
    @Override  
    public int compare(Object o1, Object o2) {  
    	DeviceAlarm s1 = (DeviceAlarm) o1;  
    	DeviceAlarm s2 = (DeviceAlarm) o2;
        
            	String st1=s1.rtuSn+"".trim();
                String st2=s2.rtuSn+"".trim();
                // Character order puts "R10" before "R9", and arguments of any other type throw
                // ClassCastException.
                int flag=st1.compareTo(st2); 
                return flag; 
        
    }  
      
}
