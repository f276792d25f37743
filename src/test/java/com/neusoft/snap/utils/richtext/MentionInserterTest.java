/*
 * Checks MentionInserter.insertMention on one EditText whose cursor and text carry over from step
 * to step. Each step's expected cursor comes from the inserted length added to the previous
 * position.
 */
package com.neusoft.snap.utils.richtext;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The feed editor's @ and # buttons: what they insert at the cursor and where the cursor goes. */
@RunWith(AppTestRunner.class)
public class MentionInserterTest {

    @Test
    public void insertsAtTheCursorAndMovesIt() {
        EditText edit = new EditText(ScreenDriver.app());
        edit.setText("请看今天");
        // The cursor sits after the second character, so insertions land in the middle of the
        // text.
        edit.setSelection(2);

        MentionInserter.insertMention(edit, 0, "李四");
        // Source 0 with a name inserts @, the name and a space: four characters at position 2.
        assertEquals("请看@李四 今天", edit.getText().toString());
        // The cursor moves to 2 + 4 = 6, just after the space.
        assertEquals(6, edit.getSelectionStart());

        MentionInserter.insertMention(edit, 1, null);
        // Source 1 inserts a pair of # characters whatever the name, here null.
        assertEquals("请看@李四 ##今天", edit.getText().toString());
        // The cursor lands at 7, between the two # characters, so the text typed next falls inside
        // them.
        assertEquals(7, edit.getSelectionStart());

        // no name, or an unknown source, inserts nothing and leaves the cursor
        MentionInserter.insertMention(edit, 0, null);
        MentionInserter.insertMention(edit, 2, "王五");
        // Text and cursor are unchanged after both calls.
        assertEquals("请看@李四 ##今天", edit.getText().toString());
        assertEquals(7, edit.getSelectionStart());
    }
}
