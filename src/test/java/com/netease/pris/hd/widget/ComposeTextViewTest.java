/*
 * Lays out a ComposeTextView limited to two lines, with a ComposeOtherTextView as its overflow
 * view, at 120 px wide, and checks that the overflow holds exactly the text after the second line.
 * Native graphics mode gives real text measurement, so the long sentence wraps to more than two
 * lines.
 */
package com.netease.pris.hd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A compose cell's text shows its given number of lines and hands the rest, from the first
 * character not shown, to its overflow view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTextViewTest {

	@Test
	public void textBeyondTheShownLinesGoesOnInTheOverflowView() {
		Context context = RuntimeEnvironment.getApplication();
		ComposeTextView text = new ComposeTextView(context);
		ComposeOtherTextView rest = new ComposeOtherTextView(context);
		String words = "one two three four five six seven eight nine ten eleven twelve thirteen "
				+ "fourteen fifteen sixteen seventeen eighteen nineteen twenty";
		text.setText(words);
		text.setOverflowView(rest);
		text.setDisplayLines(2);

		text.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
		text.layout(0, 0, 120, text.getMeasuredHeight());

		assertTrue(text.getLayout().getLineCount() > 2);
		// getLineEnd(1) is the offset just past line two; if it were 18, the overflow would have
		// to equal words.substring(18).
		int shown = text.getLayout().getLineEnd(1);
		assertEquals(words.substring(shown), rest.getText().toString());
	}
}
