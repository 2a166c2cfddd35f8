/*
 * Picks the channel for a ChannelType: sprinkle gets its own manager, and every other type gets
 * one shared plain channel.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;

public class ChannelManager {

	/** The other networks' SDKs are not in this build: their types get a channel with no ad types */
	private static final BaseChannel mPlainChannel = new BaseChannel();

	public static BaseChannel GetChannel(ChannelType type) {
		if (type == ChannelType.sprinkle) return SprinkleManager.getInstance();
		// Every non-sprinkle type shares this one instance, so they also share its error counts
		// and banner layer.
		return mPlainChannel;
	}
}
