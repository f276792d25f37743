/*
 * Covers the search repository and the converter. A search made with nobody logged in must call
 * onError with the server's message and then onFinish, never onSuccess. The converter must turn
 * null or empty hit lists into empty lists, and turn server group hits into TalkGroupVO objects in
 * their original order.
 */
package com.neusoft.snap.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.vo.TalkGroupVO;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The search repository's error path and the conversion of the server's hits. */
@RunWith(AppTestRunner.class)
public class SearchRepositoryImplTest {

    @Test
    public void refusedSearchReportsTheServersMessageThenFinishes() {
        // nobody is logged in, so the server refuses
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        new SearchRepositoryImpl().searchPage(1, "李四", "all", new MessageSearchApi.SearchCallback() {
            @Override
            public void onSuccess(SearchResultBean searchResult) {
                events.add("success");
            }

            @Override
            public void onError(String errorMsg) {
                events.add("error " + errorMsg);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        // onFinish comes last, so once it is recorded the full sequence of events can be checked.
        assertTrue(ScreenDriver.waitFor(() -> events.contains("finish"), 5000));
        // Checks the exact order and shows that onSuccess never ran.
        assertEquals("[error 未登录, finish]", events.toString());
    }

    @Test
    public void groupHitsBecomeGroupsInOrderAndNoneGiveAnEmptyList() {
        // A null list and an empty list must both give an empty result rather than null.
        assertTrue(SearchResultConverter.toTalkGroups(null).isEmpty());
        assertTrue(SearchResultConverter.toContacts(new ArrayList<SearchResultBean.UsersBean>()).isEmpty());
        // The second group has only an id, a name and a type, which shows that the conversion
        // accepts hits with the other fields left out.
        SearchResultBean bean = com.neusoft.snap.utils.JsonUtils.fromJson("{\"groups\":["
                + "{\"groupId\":\"g1\",\"groupName\":\"办公室群\",\"groupType\":\"group\",\"groupMemberAmount\":3,"
                + "\"groupCreator\":\"zhangsan\",\"matchedMembers\":[\"张三\"],\"groupBelongFlag\":true},"
                + "{\"groupId\":\"t1\",\"groupName\":\"创作团队\",\"groupType\":\"teamGroup\"}]}", SearchResultBean.class);
        List<TalkGroupVO> groups = SearchResultConverter.toTalkGroups(bean.getGroups());
        assertEquals(2, groups.size());
        // The first hit maps to index 0 and the team group to index 1, so the converter keeps the
        // server's order.
        assertEquals("g1", groups.get(0).getId());
        assertEquals("办公室群", groups.get(0).getName());
        assertEquals("zhangsan", groups.get(0).getCreatorId());
        assertEquals("teamGroup", groups.get(1).getType());
    }
}
