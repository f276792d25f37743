/*
 * Orders official account entries by sort letter, placing "@" first and "#" last, and by name
 * within one letter, following the same rules as the contact comparator.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.OfficialAccountsVO;

import java.util.Comparator;

public class OfficialAccountSortComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // The raw Object arguments are cast, so any other element type throws ClassCastException.
        OfficialAccountsVO o = (OfficialAccountsVO) o1;
        OfficialAccountsVO c = (OfficialAccountsVO) o2;
        return compareAccounts(o, c);
    }

    public int compareAccounts(OfficialAccountsVO o, OfficialAccountsVO c) {
        // Letters and names must be non-null; names compare with case-sensitive String.compareTo,
        // so "Zed" sorts before "abc".
        if (o.getSortLetters().equals(c.getSortLetters())) {
            return o.getName().compareTo(c.getName());
        } else if (o.getSortLetters().equals("@") || c.getSortLetters().equals("#")) {
            return -1;
        } else if (o.getSortLetters().equals("#") || c.getSortLetters().equals("@")) {
            return 1;
        } else {
            if (o.getSortLetters().compareTo(c.getSortLetters()) == 0)
                return o.getName().compareTo(c.getName());
            else
                return o.getSortLetters().compareTo(c.getSortLetters());
        }
    }
}
