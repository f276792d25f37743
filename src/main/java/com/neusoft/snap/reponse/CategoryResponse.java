/*
 * Turns a server reply into one flat list of FileVO entries: first every item of the "dir" array,
 * then every item of the "file" array, each tagged with "dir" or "file" as its file type.
 * parseJson runs the base parse first and then starts a fresh list, so each call discards the
 * result of the previous one. A JSONException is only printed, so the list keeps whatever entries
 * were read before the failure.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResponse extends Response {

    private static final long serialVersionUID = 1L;
    
    private List<FileVO> mFileVOList = null;
    

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // A new list on every call; entries added before an exception stay in it, so callers can
        // get a partial list.
        mFileVOList = new ArrayList<FileVO>();
        try {
            // Both arrays share one try block, so a missing "dir" key also skips the whole "file"
            // array.
            JSONArray dirArray = jsonObject.getJSONArray("dir");
            for (int j = 0; j < dirArray.length(); j++) {
                FileVO fileVO = new FileVO();
                JSONObject itemObj = (JSONObject) dirArray.get(j);
                
                fileVO.setFileType("dir");
                // getString throws when a key is absent and ends the parse. Of the directory
                // fields, only creator (read through JsonUtils.getString) and creatorName (checked
                // with has) are read another way.
                fileVO.setFileAmount(itemObj.getString("fileAmount"));
                fileVO.setId(itemObj.getString("id"));
                fileVO.setName(itemObj.getString("name"));
                fileVO.setOrderNumber(itemObj.getString("orderNumber"));
                fileVO.setOwner(itemObj.getString("owner"));
                fileVO.setCreator(JsonUtils.getString(itemObj, "creator"));
                fileVO.setParent(itemObj.getString("parent"));
                
                // When creatorName is absent the setter is not called, and the FileVO keeps its
                // own default.
                if(itemObj.has("creatorName"))
                {
                    fileVO.setCreatorName(itemObj.getString("creatorName"));
                }
                
                mFileVOList.add(fileVO);
            }
            
            // Read only after every directory has been added, which is why directories always come
            // before files in the list.
            JSONArray fileArray = jsonObject.getJSONArray("file");
            for (int j = 0; j < fileArray.length(); j++) {
                FileVO fileVO = new FileVO();
                JSONObject itemObj = (JSONObject) fileArray.get(j);
                
                fileVO.setFileType("file");
                fileVO.setCompressed(itemObj.getString("compressed"));
                fileVO.setDescription(itemObj.getString("description"));
                fileVO.setId(itemObj.getString("id"));
                fileVO.setUid(itemObj.getString("uid"));
                fileVO.setName(itemObj.getString("name"));
                fileVO.setOwner(itemObj.getString("owner"));
                fileVO.setPath(itemObj.getString("path"));
                fileVO.setPreview(itemObj.getString("preview"));
                fileVO.setPublisherName(itemObj.getString("publisherName"));
                fileVO.setSizeInBytes(itemObj.getString("sizeInBytes"));
                fileVO.setType(itemObj.getString("type"));
                fileVO.setUid(itemObj.getString("uid"));
                fileVO.setUploadTime(itemObj.getString("uploadTime"));
                fileVO.setIsImage(itemObj.getString("isImage"));
                
                mFileVOList.add(fileVO);
            }
            
        } catch (JSONException e) {  
            e.printStackTrace();
        }
        
    }


    /**
     * Returns the list from the last parseJson or setmFileVOs call, or null if neither has run.
     */
    public List<FileVO> getmFileVOs() {
        return mFileVOList;
    }


    /**
     * Replaces the list as a whole; the next parseJson call discards it again.
     */
    public void setmFileVOs(List<FileVO> fileVOs) {
        this.mFileVOList = fileVOs;
    }
    
    

}
