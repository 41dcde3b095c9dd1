/*
 * Holds a name and a color string; only the name has a setter.
 */
package com.galnovik.Bokeh;

public class Filters_attributes{


    private String name,color;



    public void setName(String name) {
        this.name = name;
    }



}
