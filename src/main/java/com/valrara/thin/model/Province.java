/*
 * Plain mutable holder for a province's string id and name.
 */
package com.valrara.thin.model;

public class Province {
    public String id;
    public String name;
}
