/*
 * Base channel that keeps a count of errors per ad type, passes load, error and completion events
 * to an AdPlayCallbackImpl, and owns one banner layer laid over the activity. OnError and TimeOut
 * raise the count; OnLoaded and OnCompletion reset it to zero. IsErrorMax reads the count against
 * the limit. The banner layer is created on first use, removed by DestroyBanner and added back by
 * GetBannerContainer.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import java.util.HashMap;

/**
 * A channel with no ad types; a network's channel extends it. Its events reach the request of
 * their type through the AdPlayCallbackImpl.
 */
public class BaseChannel {

	/** The channel that showed the last banner */
	public static BaseChannel mCurrentBannerChannel = null;

	/** Errors of a type at which the type can no longer play */
	private static final int ERROR_MAX = 3;

	/**
	 * SetCallback replaces this instance.
	 */
	private AdPlayCallbackImpl mCallback = new AdPlayCallbackImpl();
	private HashMap<PushType, Integer> mErrors = new HashMap<PushType, Integer>();
	/**
	 * Stays null until GetBannerContainer first runs, which is why the banner methods check for
	 * null.
	 */
	private FrameLayout mBannerContainer = null;

	public void SetCallback(AdPlayCallbackImpl callback) {
		mCallback = callback;
	}

	public ChannelType GetChannel() {
		return ChannelType.Null;
	}

	public boolean HasAdType(PushType type) {
		return false;
	}

	public boolean CanPlay(PushType type) {
		return false;
	}

	public boolean IsErrorMax(PushType type) {
		// For example, two timeouts and one error give 3, which is at least 3, so this is true
		// until OnLoaded sets the count back to 0.
		return getErrors(type) >= ERROR_MAX;
	}

	private int getErrors(PushType type) {
		Integer errors = mErrors.get(type);
		return errors == null ? 0 : errors;
	}

	public void InitAd() {
	}

	public void InitBanner() {
	}

	public void InitVideo() {
	}

	public void ShowAd(int position) {
	}

	public void ShowVideo(int position) {
	}

	/** A banner hidden or destroyed before shows again */
	public void ShowBanner(int position) {
		// This is set before the container check, so it is recorded even when this channel has no
		// container yet.
		mCurrentBannerChannel = this;
		// VISIBLE undoes HideBanner's GONE. GetBannerContainer adds the layer back after
		// DestroyBanner has removed it.
		if (mBannerContainer != null) GetBannerContainer().setVisibility(View.VISIBLE);
	}

	public void OnLoaded(PushType type) {
		mErrors.put(type, 0);
	}

	public void OnCompletion(PushType type) {
		mErrors.put(type, 0);
		mCallback.OnSuccess(type);
	}

	public void OnError(PushType type, String msg) {
		Logger.e(GetChannel() + " " + type + " error: " + msg);
		// The count is raised before OnFail is passed on.
		mErrors.put(type, getErrors(type) + 1);
		mCallback.OnFail(type);
	}

	public void TimeOut(PushType type) {
		// A timeout counts as one error, the same as any other error.
		OnError(type, "time out");
	}

	public void OnNoFill(PushType type) {
		// No fill does not raise the error count.
		mCallback.OnNoData(type);
	}

	public void hasShowAd(PushType type) {
		mCallback.hasShowAd(type);
	}

	public void OnClose(PushType type) {
		Logger.i(GetChannel() + " " + type + " closed");
	}

	public void onClicked(PushType type) {
		Logger.i(GetChannel() + " " + type + " clicked");
	}

	/** This channel's banner layer over the activity, laid on again after DestroyBanner */
	public FrameLayout GetBannerContainer() {
		Activity activity = AdSDKApi.GetContext();
		if (mBannerContainer == null) {
			// The context comes from AdSDKApi.GetContext when this is first called.
			mBannerContainer = new FrameLayout(activity);
		}
		// The parent is null on first use and again after DestroyBanner, so in both cases the
		// layer is added full-size over the content.
		if (mBannerContainer.getParent() == null) {
			activity.addContentView(mBannerContainer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mBannerContainer;
	}

	public void HideBanner() {
		if (mBannerContainer != null) mBannerContainer.setVisibility(View.GONE);
	}

	public void ResumeBanner() {
		if (mBannerContainer != null) mBannerContainer.setVisibility(View.VISIBLE);
	}

	public void DestroyBanner() {
		// Only the layer's link to its parent is removed; the object stays and is reused by the
		// next show.
		if (mBannerContainer != null && mBannerContainer.getParent() != null) {
			((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
		}
	}

	public boolean HasBannerShow() {
		// A hidden layer (GONE) and a removed one both count as not showing.
		return mBannerContainer != null && mBannerContainer.getParent() != null
				&& mBannerContainer.getVisibility() == View.VISIBLE;
	}

	/** pos as on a phone keypad: 1 top left to 9 bottom right; any other bottom centre */
	public int getBannerGravity(int pos) {
		// An out-of-range pos becomes 8, which is bottom centre.
		if (pos < 1 || pos > 9) pos = 8;
		int[] vertical = { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };
		int[] horizontal = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
		// For example, pos 6 gives (5)/3 = 1, which is CENTER_VERTICAL, and 5 % 3 = 2, which is
		// RIGHT.
		return vertical[(pos - 1) / 3] | horizontal[(pos - 1) % 3];
	}
}
