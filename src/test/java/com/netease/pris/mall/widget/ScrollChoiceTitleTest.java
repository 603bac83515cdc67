/*
 * Checks a choice strip inflated from the scroll_choice_title layout. Tabs are added with a label
 * and a tag, and each selection change reaches one listener as the old and the new tag. The right
 * arrow also works when no tab has been chosen yet.
 */
package com.netease.pris.mall.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;

import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The second-level choice strip of the rank, category-detail and search pages: selection by index
 * is clamped, each change reports the old and new tab tags, and a re-click reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScrollChoiceTitleTest {

    @Test
    public void selectionReportsOldAndNewTagOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflated without a parent, so the strip is a detached view; its tabs are then looked up
        // by the tags passed to addTab.
        ScrollChoiceTitle title = (ScrollChoiceTitle) LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "scroll_choice_title"), null);
        final List<String> changes = new ArrayList<String>();
        title.setListener(new OnTitleChangeListener() {
            @Override
            public void onSelectionChanged(String oldTag, String newTag) {
                // Each change is kept as old>new, so the whole sequence can be checked with one
                // toString comparison.
                changes.add(oldTag + ">" + newTag);
            }
        });
        title.addTab("Hot", "0");
        title.addTab("New", "1");
        title.addTab("Top", "2");

        // Index 7 is past the last of three tabs and lands on index 2. Nothing was selected
        // before, so the old tag is null and the first entry is null>2.
        title.selectIndex(7);
        // This click reports 2>0. The repeated click on the tab that is already selected adds
        // nothing, so the list ends with exactly two entries.
        title.findViewWithTag("0").performClick();
        title.findViewWithTag("0").performClick();

        assertEquals("[null>2, 2>0]", changes.toString());
        assertEquals("0", title.getSelectedTag());
    }

    @Test
    public void rightArrowBeforeAnySelectionSelectsTheFirstTab() {
        Context context = RuntimeEnvironment.getApplication();
        ScrollChoiceTitle title = (ScrollChoiceTitle) LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "scroll_choice_title"), null);
        title.addTab("Hot", "0");
        title.addTab("New", "1");

        // The arrow view is found by its resource name, right, not by an id constant.
        ResourceUtils.findViewByName(context, "right", title).performClick();

        assertEquals("0", title.getSelectedTag());
    }
}
