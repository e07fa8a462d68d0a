/*
 * A popup around a caller-supplied view with copy, delete and more buttons. Each button dismisses
 * the popup, then passes its fixed index (0, 1 or 2) and the list element at that index to the
 * listener. When type is 2 the copy button gets no handler. The listener is read at click time, so
 * it may be set after construction.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valrara.thin.R;

import java.util.ArrayList;

public class MenuPopupWindowHorizontal extends PopupWindow {

    private ArrayList<String> beans;
    private Context context;

    public MenuPopupWindowHorizontal(Context context, View view, int width, int height, ArrayList<String> list, int type) {
        // The final true makes the popup focusable.
        super(view, width,height,true);
        this.context = context;
        this.beans = list;
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        // Only type 2 skips the copy button, so that view need not contain one; every other type
        // requires it.
        if(type != 2) {
            Button copy_btn =  (Button) view.findViewById(R.id.copy_btn);
            copy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (onItemClickListener != null) {
                        // Index 0 of the list belongs to copy, and each button reads its element
                        // only when tapped.
                        onItemClickListener.onItemClick(0,beans.get(0));
                    }
                }
            });
        }
        // The view must contain delete and more buttons for every type.
        Button delete_btn = (Button) view.findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(1,beans.get(1));
                }
            }
        });
        Button more_btn = (Button) view.findViewById(R.id.more_btn);
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onItemClickListener != null) {
                    // The list needs at least three elements, or tapping more throws an index
                    // error.
                    onItemClickListener.onItemClick(2,beans.get(2));
                }
            }
        });
    }

    /**
     * 自定义回调接口
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(int position, Object value);
    }
}
