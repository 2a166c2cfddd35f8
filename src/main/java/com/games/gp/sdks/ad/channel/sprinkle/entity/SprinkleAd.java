/*
 * One promoted app from the Sprinkle data, with its package name and image URL. Both keys are
 * required, because getString throws JSONException when a key is missing, so a single bad entry
 * fails that construction.
 */
package com.games.gp.sdks.ad.channel.sprinkle.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SprinkleAd {

	private String packageName;
	private String imgUrl;
	/** 1 when left out of the current cycle */
	private int isShow = 0;

	public SprinkleAd(JSONObject json) throws JSONException {
		packageName = json.getString("package_name");
		imgUrl = json.getString("img_url");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
}
