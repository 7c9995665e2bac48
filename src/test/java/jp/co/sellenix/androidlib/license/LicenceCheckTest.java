package jp.co.sellenix.androidlib.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.sellenix.gr1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    /** J50: the licence server refuses, the refusal dialog shows, and its OK finishes the activity. */
    @Test
    public void refusedLicenceShowsRefusalAndOkFinishes() {
        ActivityController<CheckerHost> controller = Robolectric.buildActivity(CheckerHost.class).setup();
        CheckerHost host = controller.get();
        assertTrue(CheckerHost.settle(() -> host.alertDialog != null && host.alertDialog.isShowing()));

        assertEquals(LicenseChecker.STATE_NOT_LICENSED, host.licenceState());
        AlertDialog dialog = host.alertDialog;
        assertEquals(host.getString(R.string.license_not_licensed), shadowOf(dialog).getMessage().toString());
        assertNull(host.licenseChecker.progressDialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CheckerHost.settle(host::isFinishing);
        assertTrue(host.isFinishing());
        assertFalse(host.accepted);
        controller.pause().stop().destroy();
    }
}
