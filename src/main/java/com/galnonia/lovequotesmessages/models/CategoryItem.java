/*
 * Pairs an integer index, exposed by a getter, with a public string value.
 */
package com.galnonia.lovequotesmessages.models;

public class CategoryItem {
    public int index;
    public String value;


    public int getIndex() {
        return this.index;
    }

}
