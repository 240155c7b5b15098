/*
 * Wraps a single package-visible name string behind a getter and setter.
 */
package com.valdabex.bean;

public class GroupName {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
