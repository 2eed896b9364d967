/*
 * A bar of two text buttons, cancel and confirm, which it finds after XML inflation; callers then
 * set each button's text, color and click listener.
 */
package com.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.splits.installer.R;

public class DlgTwoBtn extends LinearLayout {
    private TextView cancelButton;
    private TextView sureButton;
    /**
     * The layout inflater uses this constructor; both button fields stay null until
     * onFinishInflate runs.
     */
    public DlgTwoBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If either id is absent from this layout's children, the lookup yields null and the
        // matching setters throw.
        cancelButton = findViewById(R.id.dlg_two_btn_cancel);
        sureButton = findViewById(R.id.dlg_two_btn_sure);
    }

    public void setCancelText(CharSequence text){
        cancelButton.setText(text);
    }

    public void setSureText(CharSequence text){
        sureButton.setText(text);
    }

    public void setCancelColor(int color){
        cancelButton.setTextColor(color);
    }

    public void setSureColor(int color){
        sureButton.setTextColor(color);
    }

    /**
     * Passing null removes any click listener set before.
     */
    public void setCancelClick(OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }

    public void setSureClick(OnClickListener listener){
        sureButton.setOnClickListener(listener);
    }


}
