package jp.co.sellenix.androidlib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J21 (second half): the downloaded font zip yields only its .ttf, handed back as the result. */
@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fontZipYieldsItsTtf() throws Exception {
		File zip = new File(tmp.getRoot(), "ipag00302.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("ipag00302/Readme.txt"));
		out.write("readme".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("ipag00302/ipag.ttf"));
		out.write(new byte[] { 0, 1, 0, 0, 42 });
		out.close();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new UnzipTask(activity).execute(new String[] { zip.getAbsolutePath() });

		AlertDialog confirm = null;
		for (long end = System.currentTimeMillis() + 10000; confirm == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)) {
				confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			}
		}
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File ttf = new File(tmp.getRoot(), "ipag.ttf");
		assertTrue(ttf.isFile());
		assertEquals(5, ttf.length());
		assertFalse(new File(tmp.getRoot(), "Readme.txt").exists());
		assertFalse(zip.exists());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("ipag.ttf", result.getCharSequenceExtra("DOWNLOAD_FILE").toString());
		assertEquals(ttf.getAbsolutePath(), result.getStringExtra("FILEPATH"));
	}
}
