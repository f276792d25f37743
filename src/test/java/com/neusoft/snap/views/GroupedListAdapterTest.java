/*
 * Fills sections, a list of lists that an anonymous GroupedListAdapter reads live, and checks how
 * flat positions map back to sections. Each section takes one header position followed by its
 * children, so an empty section still takes one row. getChild answers a negative child position
 * with a label naming the group, which lets getItem tell headers from rows. The second test
 * changes the lists and shows the new layout once notifyDataSetChanged is called.
 */
package com.neusoft.snap.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.neusoft.snap.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flat list positions of a sectioned list: one header row per section, then its rows. */
@RunWith(AppTestRunner.class)
public class GroupedListAdapterTest {

    private final List<List<String>> sections = new ArrayList<>();

    private final GroupedListAdapter adapter = new GroupedListAdapter() {
        @Override
        public int getGroupCount() {
            return sections.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return sections.get(groupPosition).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition < 0 ? "header " + groupPosition : sections.get(groupPosition).get(childPosition);
        }

        @Override
        public View getChildView(int section, int position, View convertView, ViewGroup parent) {
            // No test here builds views, so returning null is enough.
            return null;
        }
    };

    @Test
    public void headersAndRowsMapToSectionsAndPositions() {
        sections.add(Arrays.asList("A1", "A2"));
        sections.add(new ArrayList<String>());
        sections.add(Arrays.asList("C1"));

        // A, A1, A2, B, C, C1
        assertEquals(6, adapter.getCount());
        boolean[] headers = {true, false, false, true, true, false};
        int[] section = {0, 0, 0, 1, 2, 2};
        for (int i = 0; i < 6; i++) {
            assertEquals("header at " + i, headers[i], adapter.isSectionHeader(i));
            assertEquals("section at " + i, section[i], adapter.getSectionForPosition(i));
        }
        assertEquals("A2", adapter.getItem(2));
        assertEquals("header 2", adapter.getItem(4));
        assertEquals("C1", adapter.getItem(5));
        // C1 is the first row of section C, so its position in the section is 0, not counting the
        // header.
        assertEquals(0, adapter.getPositionInSection(5));
        // headers take the type after the rows'
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals(0, adapter.getItemViewType(1));
        // There are two view types: rows use 0 and headers use 1.
        assertEquals(2, adapter.getViewTypeCount());
    }

    @Test
    public void changedDataIsReadAgainAfterNotify() {
        sections.add(new ArrayList<>(Arrays.asList("A1")));
        // One section with one row puts the header at 0 and A1 at 1, so position 2 is past the
        // end.
        assertEquals(2, adapter.getCount());
        assertFalse(adapter.isSectionHeader(2));

        sections.get(0).add("A2");
        sections.add(Arrays.asList("B1"));
        adapter.notifyDataSetChanged();
        // After the notify the layout is A, A1, A2, B, B1, which gives 5, with B's header at 3 and
        // B1 at 4 in section 1.
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.isSectionHeader(3));
        assertEquals("B1", adapter.getItem(4));
        assertEquals(1, adapter.getSectionForPosition(4));
    }
}
