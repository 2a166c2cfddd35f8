/*
 * Events from the Sprinkle loader and ad screen; SprinkleAdActivity sends onClick and onClose with
 * "full".
 */
package com.games.gp.sdks.ad.channel.sprinkle.listener;

/** type is "full" or "banner" */
public interface SprinkleListener {
	void onSuccess(String type);

	void onShow(String type);

	void onClose(String type);

	void onClick(String type);

	void onLoadDataError();

	void noData();
}
