/*
 * One show request: ad type, an optional callback, a position and an optional signed channel.
 * AdController keeps the latest one per type.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ShowData.PushType;

/** 一次展示请求 */
public class PushAdConfig {
	public PushType type = PushType.Null;
	public AdResultCallback callback = null;
	public int position = 0;
	public boolean isConvertFromVideo = false;
	public ChannelType signChannel = ChannelType.Null;
}
