/*
 * One Robolectric test: ProgressDialogHelper shows its dialog over a plain activity, keeps that
 * same dialog for getDialog, and the dialog is no longer showing once dismissed.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ProgressDialogHelper;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogHelperTest {

    @Test
    public void showsItsDialogOverAnActivityAndHidesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's theme is put on the bare activity before the dialog is built from it.
        activity.setTheme(R.style.AppTheme);
        ProgressDialogHelper helper = new ProgressDialogHelper();

        Dialog dialog = helper.showProgress(activity);

        assertTrue(dialog.isShowing());
        // Being the dialog Robolectric recorded last shows that showProgress really put it on
        // screen, and getDialog returns that same instance.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertSame(dialog, helper.getDialog());
        helper.getDialog().dismiss();
        assertFalse(dialog.isShowing());
    }
}
