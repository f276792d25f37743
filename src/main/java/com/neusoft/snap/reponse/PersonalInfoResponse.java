/*
 * Static helpers that fill a caller-supplied PersonalInfoVO from the "result" object of a reply,
 * copy a JSON array into a list of strings, and score how complete a profile is.
 * jsonToPersonalInfo sets the fields one after another, so on a JSONException the earlier fields
 * are set and the later ones are untouched. getCompletion reads each field by name through
 * PersonalInfoUtils and divides the count of filled fields by a fixed 12.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.utils.PersonalInfoUtils;
import com.neusoft.snap.vo.PersonalInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoResponse implements Serializable {

    public static void jsonToPersonalInfo(JSONObject jsonObject, PersonalInfoVO personalInfo) {
        try {
            JSONObject tmpJsonObject = jsonObject.getJSONObject("result");
            
            // Avatars are read first, so a missing "avatars" array throws before any other field
            // is set.
            personalInfo.setAvatars(jsonArrayToArrayList(tmpJsonObject.getJSONArray("avatars")));
            personalInfo.setBirthday(tmpJsonObject.getString("birthday"));
            personalInfo.setDept(tmpJsonObject.getString("dept"));
            personalInfo.setEmail(tmpJsonObject.getString("email"));
            personalInfo.setEmailValidated(tmpJsonObject.getString("emailValidated"));
            personalInfo.setGender(tmpJsonObject.getString("gender"));
            personalInfo.setHobbies(tmpJsonObject.getString("hobbies"));
            personalInfo.setHometown(tmpJsonObject.getString("hometown"));
            personalInfo.setIntroduce(tmpJsonObject.getString("introduce"));
            personalInfo.setMobilephone(tmpJsonObject.getString("mobilephone"));
            personalInfo.setPos(tmpJsonObject.getString("pos"));
            personalInfo.setSpeciality(tmpJsonObject.getString("speciality"));
            personalInfo.setUserId(tmpJsonObject.getString("userId"));
            personalInfo.setUserName(tmpJsonObject.getString("userName"));
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Never returns null; an exception partway through returns only the elements copied so far.
     */
    public static List<String> jsonArrayToArrayList(JSONArray jsonArray) {
        List<String> strValueList = new ArrayList<String>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                strValueList.add(jsonArray.getString(i));
            }
        
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return strValueList;
    }
    
    
    //获取有效信息的比率
    public static float getCompletion(PersonalInfoVO personalInfoVO) {
        int statisticCount = 0;
        String tmpPerInfoProperty ;
        //FIXME 如果Vo中增加或减少字段，需要修改总数值
        for (String item : PersonalInfoUtils.fieldNames) {
            tmpPerInfoProperty = PersonalInfoUtils.getPersonalInfoField(item, personalInfoVO);
            
            // A field counts only when it is non-null and not empty.
            if (null != tmpPerInfoProperty && !"".equals(tmpPerInfoProperty)) {
                statisticCount++;
            }
        }
        
        
        // Example: 9 filled fields give 9 / 12 = 0.75. The divisor does not follow the size of
        // fieldNames, so more than 12 filled names would give a result above 1.0.
        return (float)statisticCount / 12.0F;
    }
    
}
