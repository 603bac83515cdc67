/*
 * Runs two view checks on inflated layouts. The tab test saves a checked contents tab, writes the
 * state through a real Parcel and reads it back, then restores it into a new tab from the same
 * layout, which starts unchecked. The list test asks a WeiboListAdapter for two rows with no view
 * to reuse and checks that the rows are different objects and that each one's category text shows
 * its own entry's title.
 */
package com.netease.pris.hd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.adapter.WeiboListAdapter;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A contents tab keeps its checked flag through a parcel, and the linked-account list shows one
 * row per entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestoredRowsTest {

    /**
     * Inflates afresh on each call, so the saved and the restored tab are separate views.
     */
    private static NeteaseRadioButton tocTab(Context context) {
        View toc = LayoutInflater.from(context).inflate(R.layout.book_toc, null);
        return (NeteaseRadioButton) toc.findViewById(R.id.bt_toc);
    }

    /**
     * Only id and title are set; the title is the text the row test reads back.
     */
    private static AtomEntry entry(String id, String title) {
        AtomEntry entry = new AtomEntry();
        entry.setId(id);
        entry.setTitle(title);
        return entry;
    }

    @Test
    public void aCheckedTabIsCheckedAgainAfterAParcel() {
        Context context = RuntimeEnvironment.getApplication();
        NeteaseRadioButton saved = tocTab(context);
        saved.setChecked(true);

        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel so that the read starts at the object just
        // written.
        parcel.writeParcelable(saved.onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        // Read back through the state class's CREATOR, as the framework unparcels saved state.
        Parcelable state = parcel.readParcelable(NeteaseRadioButton.class.getClassLoader());
        // The parcel goes back to its pool after the read; only the unparcelled state is used from
        // here on.
        parcel.recycle();

        NeteaseRadioButton restored = tocTab(context);
        // Seeing the new tab unchecked first shows that the restore, not the layout, sets the
        // flag.
        assertFalse(restored.isChecked());
        restored.onRestoreInstanceState(state);
        assertTrue(restored.isChecked());
    }

    @Test
    public void eachWeiboRowShowsItsOwnEntry() {
        Context context = RuntimeEnvironment.getApplication();
        LinkedList<AtomEntry> entries = new LinkedList<>();
        entries.add(entry("w-1", "Reader one"));
        entries.add(entry("w-2", "Reader two"));
        WeiboListAdapter adapter = new WeiboListAdapter(context, entries);
        ListView list = new ListView(context);

        // A null convertView asks for a new row each time, so the two rows must be distinct views.
        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);

        assertNotSame(first, second);
        // R.id.weibo_cate must hold each row's own entry title.
        assertEquals("Reader one", ((TextView) first.findViewById(R.id.weibo_cate)).getText().toString());
        assertEquals("Reader two", ((TextView) second.findViewById(R.id.weibo_cate)).getText().toString());
    }
}
