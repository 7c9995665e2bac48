package jp.co.sellenix.androidlib.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.androidlib.util.CharAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A TextArea lays out a line with ruby over its base and a colour tag that colours what follows. */
@RunWith(RobolectricTestRunner.class)
public class TextAreaRubyTest {

	@Test
	public void laysOutRubyAndColourTag() {
		TextArea area = new TextArea(24, 0, 0, 480, 120);
		assertTrue(area.setText("｜漢字《かんじ》と[color=0xFFFF0000]赤"));

		CharAttributes[] glyphs = ReflectionHelpers.getField(area, "glyphs");
		StringBuilder chars = new StringBuilder();
		for (CharAttributes g : glyphs) {
			chars.append(g.character);
		}
		assertEquals("漢字かんじと赤", chars.toString());
		// Ruby glyphs take no visible slot: 漢, 字, と, 赤 remain.
		assertEquals(4, area.getVisibleCount());

		CharAttributes kan = glyphs[0];
		CharAttributes ji = glyphs[1];
		for (int i = 2; i <= 4; i++) {
			CharAttributes ruby = glyphs[i];
			assertTrue(ruby.isFlagSet());
			assertTrue("ruby above its base", ruby.top < kan.top);
			assertTrue("ruby is half size", ruby.right < kan.right);
			assertTrue("ruby over its base", ruby.left >= kan.left - ruby.right && ruby.left <= ji.left + ji.right);
		}
		assertTrue("と follows the base", glyphs[5].left >= ji.left + ji.right);
		assertEquals(0xFFFFFFFF, kan.ascent);
		assertEquals(0xFFFFFFFF, glyphs[5].ascent);
		assertEquals(0xFFFF0000, glyphs[6].ascent);
	}
}
