/*
 * Static entry point that takes ad requests from a Unity game, routes them to ad channels and runs
 * a loading dialog on the main thread. initAd runs once: it stores the Activity and posts setup
 * that gives every channel one shared play callback, then starts a background data load if no data
 * exists. Show checks the server settings for a position: the play-count limit, a random rate gate
 * and whether the channel can serve the type. It then logs the request and posts the fullscreen,
 * video or banner display to AdController on the main thread. ShowLoading and HideLoading drive
 * one handler whose messages move the dialog from uncloseable to closeable to timed out, toggling
 * DataCenter.isPlaying along the way. All state is static and shared by every caller.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.UnityAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Random;

public class AdSDKApi 
{
	
	/** 版本号 */
	public static String ad_version="201";

	
	public static boolean test = false;

	/** 等待窗变为可关闭后，自动超时的时间 */
	public final static int TIME_WAITDIALOG_AUTO_CLOSE = 10000;
	/** 等待窗变为可关闭前的等待时间 */
	public final static int TIME_WAITDIALOG_CANCELABLE = 20000;

	public static boolean needSendShellShowLog = false;
	
	/**
	 * Activity used as the context for every loading dialog; it is set by initAd and must be set
	 * before any loading message is handled.
	 */
	private static Activity mContext = null;
	private static String labLoading = "";
	private static String labClose = "";

	public static Activity GetContext()
	{
		return mContext;
	}

	/**
	 * 初始化配置
	 * @param context 用于显示等待窗的Activity
	 */
	public static void initAd(Activity context)
	{
		// The flag is set before any work, so later calls return at once even if they pass a
		// different Activity.
		if (isInitialized)return;
		isInitialized = true;

		Logger.i("initAd");
		mContext = context;

		labLoading = "Loading...";
		labClose = "close";

		// The setup is posted rather than run inline, so it always executes on the main looper
		// after the current call returns.
		GetHandler().postDelayed(run_Init, 1);

	}

	private static Runnable run_Init = new Runnable()
	{
		public void run()
		{
			AdPlayCallbackImpl callback = new AdPlayCallbackImpl();
			ChannelType[] aType = ChannelType.values();
			for (int i = 0; i < aType.length; i++)
			{
				// ChannelType.Null is skipped because it marks "no specific channel" rather than a
				// real channel.
				if (aType[i] != ChannelType.Null) ChannelManager.GetChannel(aType[i]).SetCallback(callback);
			}
			// 还没有数据时，加载数据
			if (!AdController.getInstance().HasData(PushType.Null)) GetHandler().sendEmptyMessage(MSG_LOAD_DATA);
		}
	};

	public static void LoadData()
	{
		// A queued load request is dropped first, so a direct call and the message from run_Init
		// do not both start a download.
		GetHandler().removeMessages(MSG_LOAD_DATA);
		new Thread(
				new Runnable() {
					public void run()
					{
						AdController.getInstance().loadNetData();
					}
				}).start();
	}


	// -----------------
	// 展示广告部分
	// -----------------

	private static void ShowAd(final PushAdConfig config)
	{
		// The type must be set before sendRequestCountData, because the logged ad type is derived
		// from config.type.
		config.type = PushType.AD;
		sendRequestCountData(config);
		GetHandler().postDelayed(new Runnable()
		{
			public void run()
			{
				AdController.getInstance().showAd(config);
			}
		}, 1);
	}

	/**
	 * Maps the push type and channel to the names sent in the request log; any value not listed
	 * leaves its field empty. For example, Video on vungle at position 3 logs "video", "vungle",
	 * "3".
	 */
	private static void sendRequestCountData(PushAdConfig config)
	{
		String ChannelName="";
		String adType="";
		if(config.type== PushType.Banner){
			adType="banner";
		}
		if(config.type== PushType.Video){
			adType="video";
		}
		if(config.type== PushType.AD){
			adType="full";
		}
		if(config.signChannel== ChannelType.admob){
			ChannelName="admob";
		}
		if(config.signChannel== ChannelType.facebook){
			ChannelName="facebook";
		}
		if(config.signChannel== ChannelType.unity){
			ChannelName="unity";
		}
		if(config.signChannel== ChannelType.sprinkle){
			ChannelName="sprinkle";
		}
		if(config.signChannel== ChannelType.vungle){
			ChannelName="vungle";
		}
		BaseLog log=new BaseLog();
		log.setSendType(1);
		log.setAdName(ChannelName);
		log.setAdType(adType);
		log.setPosition(config.position + "");
		LogApi.sendLog(log);
	}

	private static void ShowVideo(final PushAdConfig config)
	{
		config.type = PushType.Video;
		sendRequestCountData(config);
		GetHandler().postDelayed(new Runnable()
		{
			public void run()
			{
				AdController.getInstance().showVideo(config);
			}
		}, 1);
	}

	/** 创建用于Callback返回消息回调的AdResultCallback */
	private static AdResultCallback CreateNewAdResultCallback(final String callbackName) 
	{
		// Each result is forwarded to the Unity object named callbackName by calling the method of
		// the same name, with the push type as a decimal string.
		return new AdResultCallback()
		{

			@Override
			public void OnSuccess(int pushType) 
			{ 
				UnityPlayer.UnitySendMessage(callbackName,"OnSuccess", "" + pushType);	
			}

			@Override
			public void OnVIPSkip(int pushType) 
			{ 
				UnityPlayer.UnitySendMessage(callbackName,"OnVIPSkip", "" + pushType);
			}

			@Override
			public void OnFail(int pushType) 
			{ 
				UnityPlayer.UnitySendMessage(callbackName,"OnFail", "" + pushType);
			}

			@Override
			public void OnNoData(int pushType) 
			{ 
				UnityPlayer.UnitySendMessage(callbackName,"OnNoData", "" + pushType);
			}

			@Override
			public void OnPlaying(int pushType) 
			{ 
				UnityPlayer.UnitySendMessage(callbackName,"OnPlaying", "" + pushType);
			}

			@Override
			public void OnLimit(int pushType) 
			{ 
				UnityPlayer.UnitySendMessage(callbackName,"OnLimit", "" + pushType);
			}

			@Override
			public void OnCD(float cdRemain, int pushType)
			{
				// The payload joins type and remaining cooldown with an underscore, e.g. type 2
				// and 3.5 give "2_3.5".
				UnityPlayer.UnitySendMessage(callbackName,"OnCD", pushType+ "_" + cdRemain);
			}
		};
	}

	/**
	 * 展示广告
	 * @param position 位置
	 * @param callback 回调对象
	 */
	public static void Show(int position, AdResultCallback callback)
	{
		// Returns null when the server has no valid entry for this position, and the branches
		// below depend on that.
		ReverseItem data = AdController.getInstance().CheckTypeOfPosition(position);

		Logger.i("show()");
		PushAdConfig config = new PushAdConfig();
		config.callback = callback;
		config.position = position;
		config.isConvertFromVideo = false;
		config.signChannel = ChannelType.Null;


		// 没有有效的配置
		if (data == null)
		{
			// Only positions of zero or more fail when no entry exists; negative positions fall
			// back to a video with no specific channel.
			if (position >= 0)
			{
				Logger.e(String.format("位置%d的广告不能显示(服务器控制)", position));
				if (callback != null)
					callback.OnFail(PushType.AD.value);
				return;
			}
			else
			{
				// 改显示视频
				ShowVideo(config);
				return;
			}
		}
		else
		{	// 有有效的配置
			// 1 判断次数
			if (data.maxPlayTime > 0)
			{
				// A maxPlayTime of zero or less means no limit. Otherwise, with a limit of 5, the
				// fifth play is allowed and the sixth gets OnLimit.
				int curTime = AdController.getInstance().getPositionTimes(position);
				if (curTime >= data.maxPlayTime)
				{
					if (callback != null)
						callback.OnLimit(data.mPushType.value);
					return;
				}
			}

			// 2 视频转换成全屏的处理
			if (data.mPushType == PushType.AD && data.position < 0)
			{
				// A fullscreen entry on a negative position stands in for a video, so the flag is
				// set for the controller.
				config.isConvertFromVideo = true;
			}

			// 3 广告类型进行概率判断
			if(data.mPushType == PushType.AD)
			{
				// nextInt(1000) yields 0 to 999, so mPushRate is a per-mille chance. A rate of 300
				// shows about 30% of the time, 1000 or more always shows, and 0 or less never
				// shows.
				int rate = new Random().nextInt(1000);
				if (rate >= data.mPushRate)
				{
					if (callback != null)
					{
						Logger.d("概率控制不显示");
						callback.OnFail(data.mPushType.value);
					}
					return;
				}
			}

			// 4 校验目标channel与广告类型是否可以配对。
			config.signChannel = data.signChannel;
			// When the configured channel cannot serve this type, or has failed it too often,
			// signChannel is reset to Null and the choice of channel is left to the controller.
			if (config.signChannel != ChannelType.Null) {
				if (!ChannelManager.GetChannel(config.signChannel).HasAdType(data.mPushType))
				{
					Logger.d(config.signChannel + " 没有 " + data.mPushType + " 广告");
					config.signChannel = ChannelType.Null;
				}
				else if (ChannelManager.GetChannel(config.signChannel).IsErrorMax(data.mPushType))
				{
					Logger.d(config.signChannel + " 的 " + data.mPushType + " 广告播放失败次数太多，切换为默认广告");
					config.signChannel = ChannelType.Null;
				}
			}
			
			// 5 真正的展示广告
			if(data.mPushType == PushType.AD)
			{
				// 全屏广告类型
				ShowAd(config);
			}
			else if(data.mPushType == PushType.Video)
			{
				// 视频广告类型
				ShowVideo(config);
			}
			else
			{
				// Any type other than fullscreen or video is treated as a banner. ShowBanner
				// builds its own config, so the channel chosen above is not passed on.
				ShowBanner(position,callback);
			}
		}
	}

	/**
	 * 展示Banner，结果通过UnitySendMessage发给指定对象
	 * @param position 位置
	 * @param callbackName 接收回调的Unity对象名
	 */
	public static void ShowBanner(int position, String callbackName){
		AdResultCallback callback = CreateNewAdResultCallback(callbackName);
		ShowBanner(position, callback);
	}

	private static UnityAdListener mUnityAdListener = null;

	public static void setUnityAdListener(UnityAdListener unityAdListener){
		mUnityAdListener = unityAdListener;
	}

	/** 展示Banner 
	 * @param position 位置
	 * @param callback 回调对象*/
	public static void ShowBanner(int position, AdResultCallback callback)
	{
		// The type is set to Banner before sendRequestCountData so that the log records "banner".
		PushAdConfig config = new PushAdConfig();
		config.callback = callback;
		config.position = position;
		config.isConvertFromVideo = false;
		config.signChannel = ChannelType.Null;
		config.type = PushType.Banner;
		sendRequestCountData(config);
		GetHandler().postDelayed(new Runnable()
		{
			public void run()
			{
				AdController.getInstance().showBanner(config);
			}
		}, 1);
		

	}

	/** 隐藏Banner */
	public static void HideBanner()
	{
		// The current banner channel is a static field of BaseChannel. When no banner channel is
		// recorded, the hide, destroy and resume calls do nothing and HasBannerShow returns false.
		if (BaseChannel.mCurrentBannerChannel != null)
			BaseChannel.mCurrentBannerChannel.HideBanner();
	}

	/** 销毁Banner */
	public static void DestroyBanner()
	{
		if (BaseChannel.mCurrentBannerChannel != null)
			BaseChannel.mCurrentBannerChannel.DestroyBanner();
	}
	
	/** 恢复Banner */
	public static void ResumeBanner()
	{
		if (BaseChannel.mCurrentBannerChannel != null)
			BaseChannel.mCurrentBannerChannel.ResumeBanner();
	}
	
	/** 当前是否有Banner在展示 */
	public static boolean HasBannerShow()
	{
		return BaseChannel.mCurrentBannerChannel == null ? false : BaseChannel.mCurrentBannerChannel.HasBannerShow();
	}
	
	/**
	 * These record which channel and type the open dialog belongs to; HideLoading acts only on an
	 * exact match and the timeout reports to that channel.
	 */
	private static ChannelType mCurLoadingChannel = null;
	private static PushType mCurLoadPushType = PushType.Video;

	public static void ShowLoading(ChannelType _channel,PushType _type)
	{
		mCurLoadingChannel = _channel;
		mCurLoadPushType = _type;
		GetHandler().sendEmptyMessage(MSG_SHOW_LOADING);
	}
	
	public static void HideLoading(ChannelType _channel,PushType _type)
	{
		// A hide from another channel or type is ignored, so it cannot close a dialog that belongs
		// to a different load.
		if (mCurLoadingChannel == _channel && mCurLoadPushType == _type)
		{
			// The pending timeout is removed first, so the channel is not told it timed out after
			// its load has already ended.
			GetHandler().removeMessages(MSG_TIME_OUT);
			GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
			mCurLoadPushType = PushType.Null;
			mCurLoadingChannel = ChannelType.Null;
		}
	}
	
	/**
	 * Message codes for the dialog state machine. SHOW_LOADING leads to SET_CAN_CLOSE after 20 s,
	 * then TIME_OUT 10 s later, so an unanswered load times out after about 30 s.
	 */
	private final static int MSG_SHOW_LOADING = 1;
	private final static int MSG_HIDE_LOADING = 2;
	private final static int MSG_SET_CAN_CLOSE = 3;
	private final static int MSG_LOAD_DATA = 4;
	private final static int MSG_TIME_OUT = 5;
	
	private static ProgressDialog mDialog = null;
	
	private static Handler mHandler = null;
	
	private static Handler GetHandler()
	{
		if (mHandler == null)
		{
			// The handler is built lazily on the main looper, so dialogs are always created and
			// dismissed on the UI thread whatever thread posts the messages.
			mHandler = new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what)
					{
						case MSG_SHOW_LOADING:{
							DataCenter.isPlaying = true;
							// The first dialog cannot be closed. After TIME_WAITDIALOG_CANCELABLE
							// (20 s) it is replaced by one with a close button.
							// A dialog still up is replaced without clearing the playing flag.
							if (mDialog != null){
								mDialog.setOnDismissListener(null);
								mDialog.dismiss();
							}
							mDialog = new ProgressDialog(mContext);
							mDialog.setMessage(labLoading); 
							mDialog.setCancelable(false);
							mDialog.setCanceledOnTouchOutside(false);
							mDialog.show();
							// Each show schedules a switch to the closeable dialog; only
							// HIDE_LOADING removes that pending switch.
							GetHandler().sendEmptyMessageDelayed(MSG_SET_CAN_CLOSE, TIME_WAITDIALOG_CANCELABLE);		
						}
						break;
						
						case  MSG_HIDE_LOADING:{
							if (mDialog != null){
								mDialog.dismiss();
								mDialog = null;
							}
							// Pending switch and hide messages are dropped here, so a hide that
							// ends the load also stops the 20 s switch.
							DataCenter.isPlaying = false;
							GetHandler().removeMessages(MSG_SET_CAN_CLOSE);
							GetHandler().removeMessages(MSG_HIDE_LOADING);				
						}
						break;
						
						case MSG_SET_CAN_CLOSE:{
							if (mDialog != null){
								// The replaced dialog is the uncloseable one, which has no dismiss
								// listener, so dismissing it leaves isPlaying set.
								mDialog.dismiss();
							}
							mDialog = new ProgressDialog(mContext);
							mDialog.setMessage(labLoading); 
							mDialog.setCancelable(false);
							mDialog.setCanceledOnTouchOutside(false);
							mDialog.setButton(DialogInterface.BUTTON_POSITIVE, labClose, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Dismissing here fires the dismiss listener below, which
									// clears isPlaying. The timeout is then sent at once instead
									// of waiting out the scheduled 10 s.
									mDialog.dismiss();
									GetHandler().removeMessages(MSG_TIME_OUT);
									GetHandler().sendEmptyMessage(MSG_TIME_OUT);
									mDialog = null;
								}
							});
							mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									// Any dismissal of the closeable dialog ends the playing state
									// and drops a queued hide, because the dialog is already gone.
									GetHandler().removeMessages(MSG_HIDE_LOADING);								
									DataCenter.isPlaying = false;
								}
							});
							mDialog.show();

							// If no hide or close happens within 10 s, the timeout tells the
							// channel and hides the dialog.
							GetHandler().sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_WAITDIALOG_AUTO_CLOSE);	
						}
						break;
						case MSG_LOAD_DATA:{
							LoadData();
						}
						break;
						case MSG_TIME_OUT:{
							// The channel is notified before the hide is sent, using the channel
							// and type stored by ShowLoading.
							ChannelManager.GetChannel(mCurLoadingChannel).TimeOut(mCurLoadPushType);
							GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return mHandler;
	}
	
	private static boolean isInitialized = false;
}
