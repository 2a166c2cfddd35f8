/*
 * Networks that a position can be signed to; Null means not signed, and it comes first when the
 * types are iterated.
 */
package com.games.gp.sdks.ad.channel;

public enum ChannelType {
	Null, admob, facebook, unity, sprinkle, vungle
}
