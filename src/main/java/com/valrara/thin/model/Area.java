/*
 * Plain record of a region, holding its id and display name.
 */
package com.valrara.thin.model;

/**
 * 地区
 */
public class Area {
	public String id;
	public String name;
}
