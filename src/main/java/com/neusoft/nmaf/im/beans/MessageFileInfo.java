/*
 * Describes a message attachment, such as an image, video, file, cloud file, folder, location or
 * contact card, as settable fields that toJson writes out. The from value decides which subset of
 * fields goes into the JSON object. Any from value that matches none of the known kinds gets a
 * broad catch-all set. Getters and setters only store and return values, and toJson reads through
 * the getters, so whatever is set before the call is what gets written.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.CardVO;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFileInfo {
    private String id;
    private String name;
    private Long   size;
    private String ext;
    private String from;
    private Double second;
    /**
     * Width and height start at 0 rather than null, so an image entry written before they are set
     * still carries 0 for both.
     */
    private Integer imageWidth = 0;
    private Integer imageHeight = 0;
    /**
     * Thumbnail sizes are primitive floats that default to 0, so toJson always writes them as
     * numbers, even when they were never set.
     */
    private float mthumbnailWidth = 0;
    private float mthumbnailHeight = 0;
    private String pathId;
    private String uid;
    private String shareId;
    private String owner;
    private String ownerName;
    private String location;
    private String info;
    private CardVO contact;
    private String videoImage;
    private String content;
    private int haveOriginal;
	/**
	 * This class has no setter for originalWidth or originalHight, so through its own methods they
	 * keep the default 0, and the image branch of toJson writes 0 for them.
	 */
	private long originalWidth;
	private long originalHight;
    public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHaveOriginal() {
		return haveOriginal;
	}

	public void setHaveOriginal(int haveOriginal) {
		this.haveOriginal = haveOriginal;
	}

	public long getOriginalWidth() {
		return originalWidth;
	}

	public long getOriginalHight() {
		return originalHight;
	}

	public CardVO getContact() {
		return contact;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public void setContact(CardVO contact) {
		this.contact = contact;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getshareId() {
		return shareId;
	}

	public void setshareId(String shareId) {
		this.shareId = shareId;
	}
    public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
    public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public String getuId() {
		return uid;
	}

	public void setuId(String uid) {
		this.uid = uid;
	}

	public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

	public float getMthumbnailWidth() {
		return mthumbnailWidth;
	}

	public void setMthumbnailWidth(float mthumbnailWidth) {
		this.mthumbnailWidth = mthumbnailWidth;
	}

	public float getMthumbnailHeight() {
		return mthumbnailHeight;
	}

	public void setMthumbnailHeight(float mthumbnailHeight) {
		this.mthumbnailHeight = mthumbnailHeight;
	}


	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Double getSecond() {
		return second;
	}

	public void setSecond(Double second) {
		this.second = second;
	}

    /**
     * Builds a new JSONObject on each call. org.json's put drops a key whose value is null, so
     * unset object fields such as name or size are simply absent from the result.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject file = new JSONObject();
        // The from value is compared with fixed literals in turn, and the first branch that
        // matches decides the key set. The cloud branch expects "CloudFile" with that
        // capitalisation, while every other literal is lowercase.
        if(StringUtils2.equals(getFrom(),"contact")){
            file.put("id", getId());
            // The contact card is converted with JsonUtils.toJson2 and stored as that result, next
            // to only id, from and ext.
            file.put("contact", JsonUtils.toJson2(getContact()));
            file.put("from",getFrom());
            file.put("ext", getExt());
        }else if (StringUtils2.equals(getFrom(),"video")){
            file.put("ext", getExt());
            file.put("from", getFrom());
            file.put("id", getId());
            file.put("name", getName());
            file.put("size", getSize());
            file.put("videoImage", getVideoImage());
        }else if (StringUtils2.equals(getFrom(),"location")){
            file.put("id", getId());
            file.put("from", getFrom());
            file.put("ext", getExt());
            file.put("location", getLocation());
            file.put("info", getInfo());
        } else if (StringUtils2.equals(getFrom(),"image")){
            file.put("id", getId());
            file.put("name", getName());
            file.put("size", getSize());
            file.put("ext", getExt());
            file.put("from", getFrom());
            file.put("imageWidth", getImageWidth());
            file.put("imageHeight", getImageHeight());
            file.put("mthumbnailWidth", getMthumbnailWidth());
            file.put("mthumbnailHeight", getMthumbnailHeight());
            file.put("haveOriginal",getHaveOriginal());
			file.put("originalWidth",getOriginalWidth());
			file.put("originalHight",getOriginalHight());
        }else if (StringUtils2.equals(getFrom(),"file")){
            file.put("id", getId());
            file.put("name", getName());
            file.put("size", getSize());
            file.put("ext", getExt());
            file.put("from", getFrom());
            file.put("second", getSecond());
        }else if (StringUtils2.equals(getFrom(),"CloudFile")){
            file.put("id", getId());
            file.put("name", getName());
            file.put("size", getSize());
            file.put("ext", getExt());
            file.put("from", getFrom());
            file.put("pathId", getPathId());
            file.put("uid", getuId());
            file.put("shareId", getshareId());
        }else if (StringUtils2.equals(getFrom(),"folder")){
            file.put("from", getFrom());
            file.put("id", getId());
            file.put("name", getName());
            file.put("shareId", getshareId());
            file.put("owner", getOwner());
            file.put("ownerName", getOwnerName());
            file.put("shareId", getshareId());
        }else {
            file.put("id", getId());
            file.put("name", getName());
            file.put("size", getSize());
            file.put("ext", getExt());
            file.put("from", getFrom());
            file.put("imageWidth", getImageWidth());
            file.put("imageHeight", getImageHeight());
            file.put("mthumbnailWidth", getMthumbnailWidth());
            file.put("mthumbnailHeight", getMthumbnailHeight());
            file.put("second", getSecond());
            file.put("shareId", getshareId());
            file.put("ownerName", getOwnerName());
            file.put("shareId", getshareId());
            file.put("pathId", getPathId());
            file.put("uid", getuId());
            file.put("location", getLocation());
            file.put("contact", JsonUtils.toJson2(getContact()));
            file.put("videoImage", getVideoImage());
            file.put("info", getInfo());
            file.put("content", getContent());
        }
        
        return file;
    }



}
