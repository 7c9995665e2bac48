package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.co.sellenix.gr1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase screen that GrisaiaActivity.onCreate inflates holds every view it looks up. */
@RunWith(RobolectricTestRunner.class)
public class BillContentsLayoutTest {
	@Test
	public void billContentsLayoutHoldsTheBuyButtons() {
		Context context = RuntimeEnvironment.getApplication();
		View view = LayoutInflater.from(context).inflate(R.layout.billcontents_layout, null);
		assertNotNull((ScrollView) view.findViewById(R.id.scrollview1));
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.Button05, R.id.Button06,
				R.id.Button07, R.id.Button08, R.id.Button09, R.id.Button10, R.id.Button11, R.id.button9 };
		for (int id : buttons) {
			assertNotNull((Button) view.findViewById(id));
		}
		int[] images = { R.id.imageView1, R.id.imageView2, R.id.imageView8, R.id.imageView4, R.id.ImageView05,
				R.id.ImageView06, R.id.ImageView07, R.id.ImageView08, R.id.ImageView09, R.id.ImageView10, R.id.ImageView11 };
		for (int id : images) {
			assertNotNull((ImageView) view.findViewById(id));
		}
	}
}
