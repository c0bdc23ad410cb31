package com.obnelio.wifi.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackDialogTest {

    @Test
    public void showsItsLayoutAndTheCloseIconDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        BackDialog dialog = new BackDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_ok).isShown());

        dialog.findViewById(R.id.iv_delete).performClick();
        assertFalse(dialog.isShowing());
    }
}
