/*
 * One position from the ad config, filled by AdController.loadNetData; rate and maxPlayTime become
 * 0 when the config leaves them out.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData.PushType;

/** 服务器配置的一个广告位置 */
public class ReverseItem {
	public int position;
	public PushType mPushType = PushType.Null;
	/** 千分比 */
	public int mPushRate;
	/** 0或更少表示不限次数 */
	public int maxPlayTime;
	public ChannelType signChannel = ChannelType.Null;
}
