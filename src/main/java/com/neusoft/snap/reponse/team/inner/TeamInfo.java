/*
 * Serializable holder for one team's details. Most values are public fields that callers read and
 * write directly, while admin upload, user ban and extra type are private strings behind getters
 * and setters.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

public class TeamInfo implements Serializable{
	public String teamId;
	public String avatar;
	
	public String creatorId;
	public String creatorName;
	public String introduce;
	
	public boolean dissolveStatus;
	public List<String> adminUserIds;
	public int memberCount;
	public List<TeamInfoMember> members;
	
	public int taskAmount;
	
	public int notifyStatus;
	
	public String type;
	public String teamName;
	/**
	 * Starts at 0 unless a caller assigns it.
	 */
	public int messageTop = 0;

	private String adminFileUpload;
	
	private String userBanned;

	private String extraType;
	public String getAdminFileUpload() {
		return adminFileUpload;
	}

	public void setAdminFileUpload(String adminFileUpload) {
		this.adminFileUpload = adminFileUpload;
	}

	public String getUserBanned() {
		return userBanned;
	}

	public void setUserBanned(String userBanned) {
		this.userBanned = userBanned;
	}

	public String getExtraType() {
		return extraType;
	}

	public void setExtraType(String extraType) {
		this.extraType = extraType;
	}
}
