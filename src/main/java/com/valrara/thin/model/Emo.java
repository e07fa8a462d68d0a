/*
 * Pairs a character string with a resource id, both public and mutable.
 */
package com.valrara.thin.model;

public class Emo {
    public String character;
    public int resId;
}
