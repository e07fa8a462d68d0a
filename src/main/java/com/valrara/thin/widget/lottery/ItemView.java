/*
 * Interface shared by the prize cells so the lottery views can set images and move the highlight.
 */
package com.valrara.thin.widget.lottery;

public interface ItemView {
    void setImageUrl(String url);

    void setFocus(boolean isFocus);
}
