/*
 * Orders contact list entries by their sort letter, putting "@" first and "#" last, and by user
 * name within the same letter.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.Comparator;

public class ContactsSortComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so any element that is not a ContactsInfoVO fails here with
        // ClassCastException.
        ContactsInfoVO first = (ContactsInfoVO) o1;
        ContactsInfoVO second = (ContactsInfoVO) o2;
        return compareContacts(first, second);

    }

    /**
     * 对通讯录列表的每一项进行比较
     * <p/>
     * 1  主页面上按 固定头像（@） > 字母 > #号头像（群聊）的顺序排序
     * <p/>
     * 2 字母相同的情况下按名字的顺序排序
     */
    public int compareContacts(ContactsInfoVO first, ContactsInfoVO second) {
        // Sort letters and user names must be non-null. Equal letters fall back to case-sensitive
        // String.compareTo on names. Otherwise "@" sorts before every other letter and "#" after:
        // "@" vs "B" gives -1, "B" vs "#" gives -1, and "C" vs "A" gives a positive value.
        if (first.getSortLetters().equals(second.getSortLetters())) {
            return first.getUserName().compareTo(second.getUserName());
        } else if (first.getSortLetters().equals("@") || second.getSortLetters().equals("#")) {
            return -1;
        } else if (first.getSortLetters().equals("#") || second.getSortLetters().equals("@")) {
            return 1;
        } else {
            if (first.getSortLetters().compareTo(second.getSortLetters()) == 0)
                return first.getUserName().compareTo(second.getUserName());
            else
                return first.getSortLetters().compareTo(second.getSortLetters());
        }
    }
}
