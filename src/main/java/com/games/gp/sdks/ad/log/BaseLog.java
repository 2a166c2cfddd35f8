/*
 * Fields of one log entry; they are package-private so that LogApi reads them directly. The
 * strings start empty and sendType starts at 0.
 */
package com.games.gp.sdks.ad.log;

/** One line of the ad log */
public class BaseLog {
	int sendType;
	String adName = "";
	String adType = "";
	String position = "";

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
