/*
 * Orders Device objects by type, turned into text by string concatenation.
 */
package com.valdabex.utils;

import com.valdabex.bean.Device;

import java.util.Comparator;

public class SortClassType implements Comparator  {  
    @Override  
    public int compare(Object o1, Object o2) {  
    	Device s1 = (Device) o1;  
    	Device s2 = (Device) o2;
        
            	String st1=s1.type+"".trim();
                String st2=s2.type+"".trim();
                // Because this is text order, type "10" sorts before type "2".
                int flag=st1.compareTo(st2); 
                return flag; 
        
    }  
      
}
