/*
 * How a show request turned out; each method gets the PushType value (for example 1 for AD), and
 * OnCD also gets the remaining cooldown.
 */
package com.games.gp.sdks.ad.inf;

/** 展示结果，pushType是ShowData.PushType的value */
public interface AdResultCallback {
	void OnSuccess(int pushType);

	void OnVIPSkip(int pushType);

	void OnFail(int pushType);

	void OnNoData(int pushType);

	void OnPlaying(int pushType);

	void OnLimit(int pushType);

	void OnCD(float cdRemain, int pushType);
}
