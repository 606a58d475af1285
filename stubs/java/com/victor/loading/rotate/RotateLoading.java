// Stand-in for the RotateLoading spinner view: draws nothing, it only remembers whether it was started or stopped.
package com.victor.loading.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private boolean isStart = false;

    public RotateLoading(Context context) {
        super(context);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        isStart = true;
    }

    public void stop() {
        isStart = false;
    }

    public boolean isStart() {
        return isStart;
    }
}
