/*
 * Plain record of a city, with its id and display name.
 */
package com.valrara.thin.model;

/**
 * 城市
 */
public class City {
	public String id;
	public String name;
}
