package com.netease.framework.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on a tab checks it alone and tells both the tab listener (the pager) and the group
 * listener its index.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomRadioGroupTest {

	@Test
	public void tappedTabIsCheckedAndReported() {
		Context context = RuntimeEnvironment.getApplication();
		CustomRadioGroup group = new CustomRadioGroup(context);
		CustomRadioButton[] tabs = new CustomRadioButton[3];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = new CustomRadioButton(context);
		}
		group.setDividerLine(0xff000000, 20);
		group.setItems(tabs);
		group.setCheckedIndex(0);
		final int[] told = { -1, -1 };
		group.setTabListener(new RadioGroupListener() {
			public void onCheckedChanged(int index) {
				told[0] = index;
			}
		});
		group.setRadioGroupListener(new RadioGroupListener() {
			public void onCheckedChanged(int index) {
				told[1] = index;
			}
		});

		tabs[2].performClick();

		assertEquals(2, told[0]);
		assertEquals(2, told[1]);
		assertTrue(tabs[2].isSelected());
		assertFalse(tabs[0].isSelected());
		assertEquals(2, group.getCheckedIndex());
	}

	/** A page that listens before it checks its first tab loads that tab: a change is told, a repeat is not. */
	@Test
	public void checkingInCodeTellsTheGroupListenerOfAChangeOnly() {
		Context context = RuntimeEnvironment.getApplication();
		CustomRadioGroup group = new CustomRadioGroup(context);
		group.setItems(new CustomRadioButton[] {new CustomRadioButton(context), new CustomRadioButton(context)});
		final java.util.List<Integer> told = new java.util.ArrayList<Integer>();
		group.setRadioGroupListener(new RadioGroupListener() {
			public void onCheckedChanged(int index) {
				told.add(index);
			}
		});
		group.setCheckedIndex(0);
		group.setCheckedIndex(0);
		group.setCheckedIndex(1);
		assertEquals("[0, 1]", told.toString());
	}
}
