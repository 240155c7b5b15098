/*
 * Holds the app's custom permission name as a string constant.
 */
package com.valdabex;

public final class Manifest {
    public static final class permission {
        public static final String valdabex="getui.permission.GetuiService.com.valdabex";
    }
}
