/*
 * Holds a received attachment's metadata on the client and works out where its image can be loaded
 * from. An instance comes either empty from the default constructor or filled from a
 * MessageFileInfo; the client-only fields (local paths, mark id, voice state, self flag, creation
 * and URL details) are then set separately. realPath is the shared state the URL methods read: a
 * non-empty value is used as given, while an empty one makes them build a resource-server URL from
 * the id and the current tenant id. getRealImageUrlFromPath can also clear realPath when it points
 * at a local file that no longer exists.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.vo.CardVO;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import com.neusoft.nmaf.im.api.UrlBuilder;

import java.io.File;
import java.io.Serializable;

public class ReceivedMessageFileBean implements Serializable{

	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after edits that leave
	 * the field layout compatible.
	 */
	private static final long serialVersionUID = 7084661035423218346L;
	/**
	 * Most fields default to empty strings or zero, but the MessageFileInfo constructor overwrites
	 * them with whatever that source holds, which may be null, so getters cannot be assumed to
	 * return non-null values.
	 */
	private String id = "";
    private String markId = "";
    private String name = "";
    private String ext = "";
    private String from = "";
    private Long size = 0l;
    /**
     * realPath holds either a local absolute path or a ready URL. When it is empty or null, the
     * URL methods derive a URL from the id.
     */
    private String realPath = "";
    private String videoImageRealPath = "";
    private Double second = 0.00d;
    private Integer imageWidth = 0;
    private Integer imageHeight = 0;
    private float mthumbnailWidth = 0f;
    private float mthumbnailHeight = 0f;
    private String ownerName="";
    private String owner="";
    private String shareId="";
    private String pathId="";
    private String uid="";
    private String location="";
    private CardVO contact;
    private boolean selfFlag = false;
    private Integer voiceState = 0;
    private String videoImage;
    private String info;
    private String content;
    private int haveOriginal;
	private long originalWidth;
	private long originalHight;
    private String createTime;
    private String creatorName;
    private String downloadUrl;
    private String previewUrl;
	public ReceivedMessageFileBean() {
        
    }

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	/**
	 * A null argument leaves every default in place. Otherwise the values are copied one to one,
	 * and contact becomes the same CardVO reference as the source's, so a change to that card
	 * shows in both objects. markId, realPath, videoImageRealPath, selfFlag, voiceState,
	 * createTime, creatorName, downloadUrl and previewUrl are not copied and keep their defaults.
	 */
	public ReceivedMessageFileBean(MessageFileInfo messageFileInfo) {
        if (messageFileInfo != null) {
            this.id = messageFileInfo.getId();
            this.name = messageFileInfo.getName();
            this.ext = messageFileInfo.getExt();
            this.from = messageFileInfo.getFrom();
            this.second = messageFileInfo.getSecond();
            this.size = messageFileInfo.getSize();
            this.imageHeight = messageFileInfo.getImageHeight();
            this.imageWidth = messageFileInfo.getImageWidth();
            this.mthumbnailHeight = messageFileInfo.getMthumbnailHeight();
            this.mthumbnailWidth = messageFileInfo.getMthumbnailWidth();
            this.shareId = messageFileInfo.getshareId();
            this.owner = messageFileInfo.getOwner();
            this.ownerName = messageFileInfo.getOwnerName();
            this.pathId = messageFileInfo.getPathId();
            this.uid = messageFileInfo.getuId();
            this.location = messageFileInfo.getLocation();
            this.contact = messageFileInfo.getContact();
            this.videoImage = messageFileInfo.getVideoImage();
            this.info = messageFileInfo.getInfo();
            this.haveOriginal = messageFileInfo.getHaveOriginal();
    		this.originalWidth = messageFileInfo.getOriginalWidth();
    		this.originalHight= messageFileInfo.getOriginalHight();
    		this.content = messageFileInfo.getContent();
        }
    }
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
	

	public int getHaveOriginal() {
		return haveOriginal;
	}

	public void setHaveOriginal(int haveOriginal) {
		this.haveOriginal = haveOriginal;
	}

	public long getOriginalWidth() {
		return originalWidth;
	}

	public void setOriginalWidth(long originalWidth) {
		this.originalWidth = originalWidth;
	}

	public long getOriginalHight() {
		return originalHight;
	}

	public void setOriginalHight(long originalHight) {
		this.originalHight = originalHight;
	}

	public CardVO getContact() {
		return contact;
	}

	

	public void setContact(CardVO contact) {
		this.contact = contact;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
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


	public String getPathId() {
		return pathId;
	}


	public void setPathId(String pathId) {
		this.pathId = pathId;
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

    public String getExt() {
        return ext;
    }
    
    public String getVideoImageRealPath() {
		return videoImageRealPath;
	}

	public void setVideoImageRealPath(String videoImageRealPath) {
		this.videoImageRealPath = videoImageRealPath;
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

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
    
    /**
     * A non-empty realPath wins, even though it is the full-size path. Otherwise the mobile-sized
     * variant is requested: for id abc and tenant t1, the result is the resource URL followed by
     * image/obtain/abc_mobile?tenantId=t1.
     */
    public String getThumbnailPath(){
    	if (realPath != null && !realPath.isEmpty()){
            return realPath;
        }else {//realPath为空拼接realPath
        	return UrlBuilder.getResourceUrl()
                    + "image/obtain/" + getId() + "_mobile"
                    + "?tenantId=" + AppPreferences.getInstance().getTenantId();
        }
    }
    
    /**
     * Unlike the other URL methods, this one never consults a stored path. It always builds the
     * mobile-sized URL from videoImage, so videoImageRealPath plays no part in it.
     */
    public String getVideoImageUrl(){
            return UrlBuilder.getResourceUrl()
                    + "image/obtain/" + getVideoImage() + "_mobile"
                    + "?tenantId=" + AppPreferences.getInstance().getTenantId();
        }
    
	/**
	 * Makes the same choice as getThumbnailPath but without the _mobile suffix, so id abc and
	 * tenant t1 give the resource URL followed by image/obtain/abc?tenantId=t1. The tenant id is
	 * read from AppPreferences on every call, so it reflects whichever tenant is current at that
	 * moment.
	 */
	public String getRealPath() {
        if (realPath != null && !realPath.isEmpty()){
            return realPath;
        }else {//realPath为空拼接realPath
        	return UrlBuilder.getResourceUrl()
                    + "image/obtain/" + getId()
                    + "?tenantId=" + AppPreferences.getInstance().getTenantId();
        }
    }

    public String getRealImageUrlFromPath() {
        String ret = getRealPath();
        if(ret.startsWith("/")) {
            if(new File(ret).exists()) {
                ret = ImageDownloader.Scheme.FILE.wrap(ret);
            } else {
                this.setRealPath("");
                ret = getRealPath();
            }
        }
        return ret;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public Double getSecond() {
        return second;
    }

    public void setSecond(Double second) {
        this.second = second;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(final String markId) {
        this.markId = markId;
    }

    public Integer getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(final Integer voiceState) {
        this.voiceState = voiceState;
    }

	public float getMthumbnailHeight() {
		return mthumbnailHeight;
	}

	public void setMthumbnailHeight(float mthumbnailHeight) {
		this.mthumbnailHeight = mthumbnailHeight;
	}

	public float getMthumbnailWidth() {
		return mthumbnailWidth;
	}

	public void setMthumbnailWidth(float mthumbnailWidth) {
		this.mthumbnailWidth = mthumbnailWidth;
	}

	public Integer getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(Integer imageHeight) {
		this.imageHeight = imageHeight;
	}

	public Integer getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(Integer imageWidth) {
		this.imageWidth = imageWidth;
	}

    public boolean isSelfFlag() {
        return selfFlag;
    }

    public void setSelfFlag(boolean selfFlag){
        this.selfFlag = selfFlag;
    }
    
    public String getuId() {
		return uid;
	}


	public void setuId(String uid) {
		this.uid = uid;
	}
    
    /**
     * The summary leaves out owner, location, contact, video, URL and original-image fields. It
     * prints name and ext run together with no separator, so name a and ext jpg appear as
     * name=ajpg.
     */
    @Override
    public String toString() {
        return "ReceivedMessageFileBean [id=" + id + ", markId=" + markId
                + ", name=" + name + ext
                + ", from=" + from + ", size=" + size + ", realPath="
                + realPath + ", second=" + second + ", imageWidth="
                + imageWidth + ", imageHeight=" + imageHeight
                + ", mthumbnailWidth=" + mthumbnailWidth
                + ", mthumbnailHeight=" + mthumbnailHeight+ ", pathId="
                + pathId+ ", uid="
                + uid +", selfFlag="
                + selfFlag +", voiceState="
                + voiceState + "]";
    }
}
