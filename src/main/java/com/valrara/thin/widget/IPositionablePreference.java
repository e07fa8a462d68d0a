package com.valrara.thin.widget;

/**
 * A preference that draws itself by its position in a group (first, middle, last).
 */
public interface IPositionablePreference {
	void setPosition(int position);
}
