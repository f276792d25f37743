/*
 * Sorts five contacts with ContactsSortComparator and compares the resulting name order with one
 * expected list.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;

import com.neusoft.snap.vo.ContactsInfoVO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The contact list's order: fixed entries (@) first, then by letter and name, groups (#) last. */
public class ContactsSortComparatorTest {

    @Test
    public void fixedEntriesFirstLettersThenNamesGroupsLast() {
        List<ContactsInfoVO> contacts = new ArrayList<>();
        // The input is out of order on purpose: the group comes first and the fixed entry sits in
        // the middle, so only the comparator can put them in place.
        for (String[] c : new String[][] {{"#", "办公室群"}, {"Z", "Zhao"}, {"L", "Liu"}, {"@", "新的朋友"}, {"L", "Li"}}) {
            ContactsInfoVO vo = new ContactsInfoVO();
            vo.setSortLetters(c[0]);
            vo.setUserName(c[1]);
            contacts.add(vo);
        }
        Collections.sort(contacts, new ContactsSortComparator());
        List<String> names = new ArrayList<>();
        for (ContactsInfoVO vo : contacts) {
            names.add(vo.getUserName());
        }
        // Within the same letter the names decide, so Li comes before Liu.
        assertEquals("[新的朋友, Li, Liu, Zhao, 办公室群]", names.toString());
    }
}
