/*
 * Contract for loading the contacts matched to a message: requestContacts starts the request and
 * returns a handle for cancelling it, while ContactsCallback reports start, finish, errors and the
 * loaded list.
 */
package com.neusoft.snap.aisearch.contacts;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.List;

/**
 * <p>Title:ContactsDataSource</p>
 * <p>Description: 多联系人数据</p>
 */

public interface ContactsDataSource {
    public RequestHandle requestContacts(String msgId, boolean
            isExpert, ContactsCallback callback);

    public interface ContactsCallback {
        void onStart();

        void onFinish();

        void onError(String errMsg);

        void onContactsLoaded(List<ContactsInfoVO> contacts);
    }
}
