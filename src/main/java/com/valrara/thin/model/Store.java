/*
 * Plain mutable holder for a store's string id and name.
 */
package com.valrara.thin.model;

public class Store {
    public String id;
    public String name;
}
