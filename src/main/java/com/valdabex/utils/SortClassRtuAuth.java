/*
 * Orders UserDeviceAuth objects by rtuSn, turned into text and trimmed.
 */
package com.valdabex.utils;

import com.valdabex.bean.UserDeviceAuth;

import java.util.Comparator;

public class SortClassRtuAuth implements Comparator  {  
    @Override  
    public int compare(Object o1, Object o2) {
    	UserDeviceAuth s1 = (UserDeviceAuth) o1;  
    	UserDeviceAuth s2 = (UserDeviceAuth) o2;
        
            	String st1=(s1.rtuSn+"").trim();
                String st2=(s2.rtuSn+"").trim();
                // Trimming makes " R1" equal "R1", while "R10" still sorts before "R9".
                int flag=st1.compareTo(st2); 
                return flag; 
        
    }  
      
}
