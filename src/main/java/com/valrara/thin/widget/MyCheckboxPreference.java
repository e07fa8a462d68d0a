/*
 * A checkbox preference that uses the app's own row and widget layouts. It also writes every
 * checked change through PrefsHelper. Its row background comes from a position value, read from
 * attributes or set later, which is passed to MyPreference.setBackground on each bind.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;

public class MyCheckboxPreference extends CheckBoxPreference implements
        IPositionablePreference {

    private int mPosition;

    public MyCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setLayoutResource(R.layout.preference_layout);
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs,
                    R.styleable.PositionablePreference, defStyle, 0);
            // Reads the first PositionablePreference attribute, defaulting to 3. The value 3 is
            // also used if the call throws NoSuchMethodError.
            mPosition = a.getInt(0, 3);
        } catch (NoSuchMethodError e) {
            mPosition = 3;
        } finally {
            if (a != null)
                a.recycle();
        }
    }

    public MyCheckboxPreference(Context context) {
        this(context, null);
    }

    public MyCheckboxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Rows on devices flagged isVivo keep the layout's own background.
        if (!PathConfig.isVivo) {
            final View background = view.findViewById(R.id.preference_background);
            MyPreference.setBackground(background, mPosition);
        }
    }

    @Override
    public boolean isChecked() {
        return super.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Besides what super.setChecked does, the value is written through PrefsHelper under this
        // preference's key.
        PrefsHelper.putBoolean(getContext(), getKey(), checked);
    }

    /**
     * A new position shows only after the next onBindView.
     */
    @Override
    public void setPosition(int position) {
        this.mPosition = position;
    }

}
