/*
 * Orders UserZone objects by classType, turned into text by string concatenation.
 */
package com.valdabex.utils;

import com.valdabex.bean.UserZone;

import java.util.Comparator;

public class SortClassUserZone implements Comparator  {  
    @SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2) {  
        UserZone userZoneA = (UserZone)o1;
        UserZone userZoneB = (UserZone)o2;
        
            	String st1=userZoneA.classType+"".trim();
                String st2=userZoneB.classType+"".trim();
                // Because this is text order, classType "11" sorts before "3", and a null value
                // compares as "null".
                int flag=st1.compareTo(st2); 
                return flag; 
        
    }
      
}
