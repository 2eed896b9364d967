/*
 * Inflates the dlg_two_btn layout with no parent, whose root must be a DlgTwoBtn for the cast to
 * work, and checks that the text, colour and click setters each reach their own TextView child.
 */
package com.dialog.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest {
    @Test
    public void settersReachEachButton() {
        DlgTwoBtn bar = (DlgTwoBtn) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.dlg_two_btn, null);
        List<String> clicks = new ArrayList<>();
        bar.setCancelText("No");
        bar.setSureText("Yes");
        bar.setCancelColor(Color.RED);
        bar.setSureColor(Color.GREEN);
        bar.setCancelClick(v -> clicks.add("cancel"));
        bar.setSureClick(v -> clicks.add("sure"));

        TextView cancel = bar.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = bar.findViewById(R.id.dlg_two_btn_sure);
        assertEquals("No", cancel.getText().toString());
        assertEquals("Yes", sure.getText().toString());
        assertEquals(Color.RED, cancel.getCurrentTextColor());
        assertEquals(Color.GREEN, sure.getCurrentTextColor());
        // performClick returns true only when a listener is set, and && skips the sure click if
        // cancel had none; the recorded order then shows that each listener landed on its own
        // button.
        assertTrue(cancel.performClick() && sure.performClick());
        assertEquals(List.of("cancel", "sure"), clicks);
    }
}
