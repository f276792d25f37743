/*
 * Inserts a mention or a topic marker at the cursor of an EditText and moves the cursor to suit
 * it.
 */
package com.neusoft.snap.utils.richtext;

import android.text.Editable;
import android.widget.EditText;

public class MentionInserter {

    /**
     * 自动插入@name或##，插入@name后光标移到其后，插入##后光标移到两个#之间
     * @param editText 需要插入@name的EditText
     * @param type 调用此方法的来源，FROM_MENTION_BTN = 0;FROM_TOPIC_BTN = 1;
     * @param name 提及的人。
     */
    public static void insertMention(EditText editText, int type, String name) {
        int start = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        String oldText = editText.getText().toString();
        if(1 == type){
            editable.insert(start, "##");
        }else if(type == 0){
            editable.insert(start, name == null ? "" : "@"+name+" ");
        }
        //如果输入框中所有内容都没变，即没有插入，则不移动光标
        if(oldText.equals(editText.getText().toString())){
            return;
        }

        if(1 == type){
            editText.setSelection(start + 1);
        }else if(type == 0){
            // Skips the "@" and the trailing space: with the cursor at 5 and name "Li", "@Li " is
            // inserted and the cursor lands at 5 + 2 + 2 = 9.
            editText.setSelection(start+ name.length() + 2);
        }
    }
}
