// Stand-in for the CountDownView widget: a plain view for the layout, the app calls nothing on it.
package com.alexfu.countdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CountDownView extends View {

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
