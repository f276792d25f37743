/*
 * Builds the colleague list from result.colleagues as ContactsInfoVO entries. Each entry gets a
 * sort letter taken from the first pinyin letter of the name and an avatar URL built from the user
 * id. As a side effect, PreferencesHelper is cleared and then receives one userId to userName pair
 * per colleague. Any exception is caught and printed, which leaves the entries and stored names
 * added before the failure.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.richtext.PreferencesHelper;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义响应体，用来获取同事列表信息
 */
public class ContactsResponse extends Response {

    private static final long serialVersionUID = 1L;
    
    private List<ContactsInfoVO> mContactsInfos = null;
    

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // A fresh list on each call; it stays non-null even when parsing fails.
        mContactsInfos = new ArrayList<ContactsInfoVO>();
        
        JSONArray tmpJsonArray;
        try {
            tmpJsonArray = jsonObject.getJSONObject("result").getJSONArray("colleagues");
            // Clearing happens only after result.colleagues has been found, so a reply without it
            // keeps the earlier stored names. A failure later in the loop leaves only the names
            // saved up to that point.
            PreferencesHelper.clearAll();
            for (int j = 0; j < tmpJsonArray.length(); j++) {
                ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                JSONObject itemObj = (JSONObject) tmpJsonArray.get(j);
                
                String userId = JsonUtils.getString(itemObj, "userId");
                contactsInfoVO.setUserId(userId);
                String userName = JsonUtils.getString(itemObj, "userName");
                // The name is saved under the user id as each item is read, before the rest of the
                // entry is filled in.
                PreferencesHelper.saveString(userId, userName);
                contactsInfoVO.setUserName(userName);
                
                //取姓名拼音首字母作为排序字母
                String pinyin = "";
                if (StringUtils2.isNotEmpty(userName)) {
                    // Example: if getPinyin returns "zhangsan", substring(0, 1) gives "z" and
                    // toUpperCase gives "Z". An empty pinyin string would throw inside substring,
                    // and the outer catch would end the loop there.
                    pinyin = PinyinUtils.getPinyin(userName).substring(0, 1).toUpperCase();
                }
                
                // Any value that is not a single letter from A to Z, including the empty default
                // used for a missing name, is grouped under "#".
                if(pinyin.matches("[A-Z]")){
                    contactsInfoVO.setSortLetters(pinyin.toUpperCase());   
                }else{
                    contactsInfoVO.setSortLetters("#");
                }  
                contactsInfoVO.setRelation(JsonUtils.getString(itemObj, "relation"));
                contactsInfoVO.setPos(JsonUtils.getString(itemObj, "pos"));
                contactsInfoVO.setMobilephone(JsonUtils.getString(itemObj, "mobilephone"));
                contactsInfoVO.setGender(JsonUtils.getString(itemObj, "gender"));
                contactsInfoVO.setEmail(JsonUtils.getString(itemObj, "email"));
                contactsInfoVO.setDeptInfos(JsonUtils.getString(itemObj, "deptInfos"));
                // The avatar URL comes from the user id, not from the JSON item.
                contactsInfoVO.setAvatarUrl(UrlBuilder.getUserMobileMiddleAvatarUrl(userId));
                
                mContactsInfos.add(contactsInfoVO);
            }      
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    
    
    /**
     * Null until parseJson has run.
     */
    public List<ContactsInfoVO> getContactsInfoVOs() {
        return mContactsInfos;
    }

    

}
