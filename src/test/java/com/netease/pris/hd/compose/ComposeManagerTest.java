/*
 * Checks that the compose engine spreads a run of items over pages or photo rows without losing,
 * repeating or reordering any, and that each page's cells cover the page exactly. The landscape
 * split runs first and its result is fed to the portrait relayout, so both passes are checked
 * against the same items. assertTiles does the geometric check for both tests.
 */
package com.netease.pris.hd.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The magazine page engine: each item lands in one group, in order, and each page's cells tile the
 * page with a bordered cell for every item with an image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ComposeManagerTest {

	/**
	 * Builds n items indexed 0 to n-1 with every third one selected (0, 3, 6 and 9 for n = 11),
	 * which gives the bordered-cell count something to meet.
	 */
	private static Vector items(int n) {
		Vector items = new Vector();
		for (int i = 0; i < n; i++) {
			ItemInfo item = new ItemInfo();
			item.index = i;
			item.selected = i % 3 == 0;
			items.add(item);
		}
		return items;
	}

	/** Cells lie inside w x h, do not overlap and cover it all. */
	private static void assertTiles(Vector cells, int w, int h) {
		// Area is summed as long so that w * h of a large page cannot overflow int. With the
		// bounds check and the pairwise overlap check, an equal total area means the cells leave
		// no gap.
		long area = 0;
		for (int i = 0; i < cells.size(); i++) {
			ArrangeCell c = (ArrangeCell) cells.get(i);
			assertTrue(c.x >= 0 && c.y >= 0 && c.x + c.width <= w && c.y + c.height <= h);
			area += (long) c.width * c.height;
			for (int j = 0; j < i; j++) {
				ArrangeCell o = (ArrangeCell) cells.get(j);
				// Two rectangles overlap only when each starts before the other ends on both axes,
				// so cells that just touch (c.x == o.x + o.width) pass.
				assertFalse(c.x < o.x + o.width && o.x < c.x + c.width && c.y < o.y + o.height
						&& o.y < c.y + c.height);
			}
		}
		assertEquals((long) w * h, area);
	}

	@Test
	public void pagesHoldEveryItemInOrderAndTheirCellsTileThePage() {
		Vector items = items(11);
		Vector chapters = ComposeManager.splitIntoComposeGroups(items, 1280, 800, 2);
		Vector portrait = ComposeManager.relayoutComposeGroups(chapters, 800, 1280, 1);
		// Both results are walked the same way, and the identity check picks the page size: 1280 x
		// 800 for the landscape split, 800 x 1280 for the portrait relayout.
		for (Vector pages : new Vector[] { chapters, portrait }) {
			boolean landscape = pages == chapters;
			int next = 0;
			for (int p = 0; p < pages.size(); p++) {
				Chapter chapter = (Chapter) pages.get(p);
				int selected = 0;
				for (int i = 0; i < chapter.nodes.size(); i++) {
					ItemInfo node = (ItemInfo) chapter.nodes.get(i);
					// next runs across all pages, so an item skipped, repeated or moved to an
					// earlier page breaks this equality.
					assertEquals(next++, node.index);
					if (node.selected) {
						selected++;
					}
				}
				Vector cells = chapter.page.items;
				assertEquals(chapter.nodes.size(), cells.size());
				int bordered = 0;
				for (int i = 0; i < cells.size(); i++) {
					if (((ComposeLayout) cells.get(i)).bordered) {
						bordered++;
					}
				}
				assertTrue(bordered >= selected);
				assertTiles(cells, landscape ? 1280 : 800, landscape ? 800 : 1280);
			}
			assertEquals(items.size(), next);
		}
	}

	@Test
	public void photoRowsHoldEveryItemInOrderAndTheirCellsTileTheRow() {
		Vector items = items(9);
		Vector groups = ComposeManager.splitIntoRandomGroups(items, 1280, 800, 2);
		int next = 0;
		for (int g = 0; g < groups.size(); g++) {
			Group group = (Group) groups.get(g);
			assertEquals(group.items.size(), group.layer.points.size());
			for (int i = 0; i < group.items.size(); i++) {
				assertEquals(next++, ((ItemInfo) group.items.get(i)).index);
			}
			// Each photo row is tiled over the full 1280 x 800 area, with one point per item in
			// the group.
			assertTiles(group.layer.points, 1280, 800);
		}
		assertEquals(items.size(), next);
	}
}
