/*
 * Connects a house-ad source to the channel framework. It maps SprinkleBiz's string-typed
 * callbacks ("banner", "full", "half") onto the BaseChannel hooks for PushType.Banner and
 * PushType.AD, and turns show requests into calls on the SprinkleBiz singleton. Whichever of
 * InitBanner or InitAd runs first starts the single fetch, so one listener serves both formats.
 * Full-screen ads are launched by SprinkleBiz itself. Banners come back as a SprinkleAd that
 * ShowBanner draws in one reused ImageView inside the banner container. Video is never reported as
 * available.
 */
package com.games.gp.sdks.ad.channel.sprinkle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.sprinkle.biz.SprinkleBiz;
import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.util.FileUtil;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

public class SprinkleManager extends BaseChannel {

	/**
	 * File name taken from the image URL of the ad last picked for display; both ShowBanner and
	 * SprinkleBiz's full-screen path write it.
	 */
	public static String imageName = "";
	/**
	 * Created lazily by getInstance; the private constructor keeps it the only instance.
	 */
	private static SprinkleManager instance = null;
	/**
	 * Set before SprinkleBiz.init is called, so it only records that the fetch was started, not
	 * that it succeeded; InitBanner and InitAd share it.
	 */
	private boolean initSuccess = false;
	/**
	 * Null until the first banner with fill, then reused for every later banner.
	 */
	private ImageView bannerView = null;
	/** The banner on show, whose store page a click opens */
	private SprinkleAd bannerAd = null;
	
	private SprinkleManager(){}
	
	public static SprinkleManager getInstance(){
		if(instance == null){
			instance = new SprinkleManager();
		}
		return instance;
	}

	@Override
	public void InitBanner() {
		super.InitBanner();
		// Only the first of InitBanner and InitAd to run builds a listener and starts the fetch;
		// the other returns without doing anything.
		if(!initSuccess){
			initSuccess = true;
			// Maps SprinkleBiz type strings to PushTypes: "banner" to Banner and "full" to AD, and
			// onClick also maps "half" to AD; any other string is ignored.
			SprinkleListener listener = new SprinkleListener() {
				
				@Override
				public void onSuccess(String type) {
					if("banner".equals(type)){
						OnLoaded(PushType.Banner);
					}
					if("full".equals(type)){
						OnLoaded(PushType.AD);
					}
				}
				
				@Override
				public void onShow(String type) {
					if("banner".equals(type)){
						OnCompletion(PushType.Banner);
						SprinkleManager.this.hasShowAd(PushType.Banner);
					}
					if("full".equals(type)){
						OnCompletion(PushType.AD);
						SprinkleManager.this.hasShowAd(PushType.AD);
					}
				}
				
				@Override
				public void onLoadDataError() {
					// One request loads both lists, so a failed fetch reports an error for both
					// formats.
					OnError(PushType.Banner, "");
					OnError(PushType.AD, "");
				}
				
				@Override
				public void onClose(String type) {
					if("banner".equals(type)){
						OnClose(PushType.Banner);
					}
					if("full".equals(type)){
						OnClose(PushType.AD);
					}
				}
				
				@Override
				public void onClick(String type) {
					if("banner".equals(type)){
						onClicked(PushType.Banner);
					}
					if("full".equals(type) || "half".equals(type)){
						onClicked(PushType.AD);
					}
				}

				@Override
				public void noData() {
					// No-fill is reported only for AD here, whichever SprinkleBiz path calls
					// noData; ShowBanner reports banner no-fill itself when it gets null.
					OnNoFill(PushType.AD);
				}
			};
			SprinkleBiz.getInstance().init(AdSDKApi.GetContext(), listener);
		}
	}
	
	@Override
	public void InitAd() {
		super.InitAd();
		if(!initSuccess){
			initSuccess = true;
			// Same type mapping as the listener built in InitBanner.
			SprinkleListener listener = new SprinkleListener() {
				
				@Override
				public void onSuccess(String type) {
					if("banner".equals(type)){
						OnLoaded(PushType.Banner);
					}
					if("full".equals(type)){
						OnLoaded(PushType.AD);
					}
				}
				
				@Override
				public void onShow(String type) {
					if("banner".equals(type)){
						OnCompletion(PushType.Banner);
						SprinkleManager.this.hasShowAd(PushType.Banner);
					}
					if("full".equals(type)){
						OnCompletion(PushType.AD);
						SprinkleManager.this.hasShowAd(PushType.AD);
					}
				}
				
				@Override
				public void onLoadDataError() {
					OnError(PushType.Banner, "");
					OnError(PushType.AD, "");
				}
				
				@Override
				public void onClose(String type) {
					if("banner".equals(type)){
						OnClose(PushType.Banner);
					}
					if("full".equals(type)){
						OnClose(PushType.AD);
					}
				}
				
				@Override
				public void onClick(String type) {
					if("banner".equals(type)){
						onClicked(PushType.Banner);
					}
					if("full".equals(type) || "half".equals(type)){
						onClicked(PushType.AD);
					}
				}

				@Override
				public void noData() {
					OnNoFill(PushType.AD);
				}
			};
			SprinkleBiz.getInstance().init(AdSDKApi.GetContext(), listener);
		}
	}

	@Override
	public void InitVideo() {
		super.InitVideo();
	}

	@Override
	public ChannelType GetChannel() {
		return ChannelType.sprinkle;
	}

	@Override
	public void ShowAd(int position) {
		super.ShowAd(position);
		// SprinkleBiz starts the full-screen activity itself, and the outcome comes back through
		// the listener as onShow, or as noData when nothing can be shown.
		SprinkleBiz.getInstance().showAd(AdSDKApi.GetContext());
	}

	@Override
	public void ShowBanner(int position) {
		super.ShowBanner(position);
		// Null means there is no banner to show.
		final SprinkleAd sprinkleAd = SprinkleBiz.getInstance().showBanner(AdSDKApi.GetContext());
		if(sprinkleAd == null){
			OnNoFill(PushType.Banner);
		}else{
			imageName = FileUtil.getFileNameFromDownloadUrl(sprinkleAd.getImgUrl());
			Activity act = AdSDKApi.GetContext();
	        float density = act.getResources().getDisplayMetrics().density;
	        // Fixed 320x50 dp slot, converted to pixels: at density 2.0 this is 640x100, and at
	        // 1.5 it is 480x75.
	        int widthPixels = (int)(320*density);
	        int heightPixels = (int)(50*density);
	        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(widthPixels, heightPixels);
	        // Config key bannerPos, default "9", is turned into a gravity by getBannerGravity; a
	        // non-numeric value makes parseInt throw.
	        int pos = Integer.parseInt(DataCenter.GetStringFromConfig("bannerPos", "9"));
	    	bannerLayoutParams.gravity = getBannerGravity(pos);
	    	// The view is created, sized and positioned only on the first show. Later calls only
	    	// swap the bitmap, and clicks open the package of the banner on show.
	    	bannerAd = sprinkleAd;
	    	if(bannerView == null){
	    		bannerView = new ImageView(AdSDKApi.GetContext());
		        FrameLayout.LayoutParams bannerViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		        bannerView.setLayoutParams(bannerViewParams);
		        // getPic runs on the calling thread; showBanner returns an ad only after hasPic
		        // has reported its image present.
		        Bitmap bm = ImageDownloader.getInstance(AdSDKApi.GetContext()).getPic(sprinkleAd.getImgUrl());
		        bannerView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pinned to the Play Store app package so the market URI opens there; if
						// no activity can handle the intent, startActivity throws.
						Uri uri = Uri.parse("market://details?id=" +bannerAd.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setPackage("com.android.vending");
						AdSDKApi.GetContext().startActivity(intent);
						// The click is reported only after the store activity has been started.
						onClicked(PushType.Banner);
					}
				});
		        bannerView.setImageBitmap(bm);
		        GetBannerContainer().addView(bannerView, bannerLayoutParams);
	    	}else{
	    		Bitmap bm = ImageDownloader.getInstance(AdSDKApi.GetContext()).getPic(sprinkleAd.getImgUrl());
				bannerView.setImageBitmap(bm);
	    	}
		}
	}

	@Override
	public void ShowVideo(int position) {
		super.ShowVideo(position);
	}

	@Override
	public boolean HasAdType(PushType type) {
		// AD and Banner are offered, Video is not.
		boolean has = false;
		switch (type) {
		case Video:
			has = false;
			break;
		case AD:
			has = true;
			break;
		case Banner:
			has = true;
			break;
		}
		return has;
	}
	
	@Override
	public boolean CanPlay(PushType _type) {
		// Banner and AD stay playable until IsErrorMax reports the error limit for that type;
		// Video and any other type are refused.
		boolean isCan = true;
		switch (_type) {
		case Video:
			isCan = false;
			break;
		case Banner:
			if(IsErrorMax(_type)){
				isCan = false;
			}
			break;
		case AD:
			if(IsErrorMax(_type)){
				isCan = false;
			}
			break;
		default:
			isCan = false;
			break;
		}
		return isCan;
	}
}
