/*
 * Turns the group and user lists of a server search reply into the TalkGroupVO and ContactsInfoVO
 * objects used elsewhere, copying field by field. A null or empty input yields a new empty list
 * rather than null, so callers can iterate the result without a check.
 */
package com.neusoft.snap.search;

import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

public class SearchResultConverter {

    public static List<TalkGroupVO> toTalkGroups(List<SearchResultBean.GroupsBean> groups) {
        List<TalkGroupVO> talks = new ArrayList<>();
        if (groups == null || groups.isEmpty()) {
            return talks;
        }
        for (SearchResultBean.GroupsBean group : groups) {
            // Only the fields set here are filled; every other TalkGroupVO field keeps its
            // default.
            TalkGroupVO each = new TalkGroupVO();
            each.setId(group.getGroupId());
            each.setName(group.getGroupName());
            each.setType(group.getGroupType());
            each.setAvatar(group.getGroupAvatar());
            each.setCount(group.getGroupMemberAmount());
            each.setCreatorId(group.getGroupCreator());
            each.setSearchMatchMems(group.getMatchedMembers());
            each.setGroupBelongFlag(group.isGroupBelongFlag());
            talks.add(each);
        }
        return talks;
    }

    public static List<ContactsInfoVO> toContacts(List<SearchResultBean.UsersBean> users) {
        List<ContactsInfoVO> contacts = new ArrayList<>();
        if (users == null || users.isEmpty()) {
            return contacts;
        }
        for (SearchResultBean.UsersBean user : users) {
            ContactsInfoVO each = new ContactsInfoVO();
            // Each user keeps its server id and name, with position stored as pos and dept as
            // deptInfos.
            each.setUserId(user.getId());
            each.setUserName(user.getName());
            each.setPos(user.getPosition());
            each.setDeptInfos(user.getDept());
            contacts.add(each);
        }
        return contacts;
    }

}
