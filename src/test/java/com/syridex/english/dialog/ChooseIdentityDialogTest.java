/*
 * Shows a fresh ChooseIdentityDialog for each of the two buttons, clicks the button, and checks
 * that the click dismisses the dialog and reports one Boolean to the listener.
 */
package com.syridex.english.dialog;

import android.app.Activity;

import com.syridex.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The identity chooser: each button reports its choice to the listener and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChooseIdentityDialogTest {

    @Test
    public void touristAndAccountButtonsReportChoiceAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> choices = new ArrayList<>();
        for (int button : new int[]{R.id.btn_turists, R.id.btn_account}) {
            // A new dialog each round, since the previous one is dismissed; choices::add is the
            // listener, so the list keeps the reports in click order.
            ChooseIdentityDialog dialog = new ChooseIdentityDialog(activity, choices::add);
            dialog.show();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Tourist must report true and account false, in the loop's order.
        assertEquals(Arrays.asList(true, false), choices);
    }
}
