// Stand-in for the SnowfallView library (not served here): a plain view that the layout shows and hides.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SnowfallView extends View {

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
