/*
 * Passes a channel's events to the caller of the latest request of that type, looking the request
 * up in AdController at the moment of each event. With no stored request or no callback, the event
 * is dropped.
 */
package com.games.gp.sdks.ad.inf.impl;

import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ShowData.PushType;

/** Hands a channel's events to the request of their type, kept by AdController */
public class AdPlayCallbackImpl {

	public void OnSuccess(PushType type) {
		AdResultCallback callback = getCallback(type);
		// Callers receive the number, for example 3 for Banner.
		if (callback != null) callback.OnSuccess(type.value);
	}

	public void OnFail(PushType type) {
		AdResultCallback callback = getCallback(type);
		if (callback != null) callback.OnFail(type.value);
	}

	public void OnNoData(PushType type) {
		AdResultCallback callback = getCallback(type);
		if (callback != null) callback.OnNoData(type.value);
	}

	/** Counts one play at the request's position */
	public void hasShowAd(PushType type) {
		PushAdConfig config = AdController.getInstance().getRequest(type);
		// The play is counted at the position of the latest request of this type, which
		// AdController compares with that position's maxPlayTime.
		if (config != null) AdController.getInstance().addPositionTimes(config.position);
	}

	private AdResultCallback getCallback(PushType type) {
		PushAdConfig config = AdController.getInstance().getRequest(type);
		return config == null ? null : config.callback;
	}
}
