/*
 * Holds PushType, whose values are Null 0, AD 1, Video 2 and Banner 3.
 */
package com.games.gp.sdks.ad.models;

public class ShowData {

	/** 广告类型，value是发给回调的数值 */
	public enum PushType {
		Null(0), AD(1), Video(2), Banner(3);

		public final int value;

		PushType(int value) {
			this.value = value;
		}
	}
}
