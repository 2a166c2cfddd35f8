/*
 * Loads a catalogue of house ads and picks which one to show. init stores the context and
 * listener, then a background thread fetches one JSON response with full-screen and banner lists,
 * drops ads whose app is installed (recording their packages for the next request) and downloads
 * the images. showAd and showBanner each walk their list for the first ad that is not installed,
 * not flagged shown, has its image on disk and was not shown today, which is tracked by a
 * date-keyed SharedPreferences flag. When none qualifies, the list is reset by clearing today's
 * flags and isShow, then searched again if any ad has an image; otherwise noData is sent. init
 * must run first, because the preference helpers use mContext.
 */
package com.games.gp.sdks.ad.channel.sprinkle.biz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.net.SprinkleNet;
import com.games.gp.sdks.ad.channel.sprinkle.ui.SprinkleAdActivity;
import com.games.gp.sdks.ad.channel.sprinkle.util.FileUtil;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SprinkleBiz {

	/**
	 * Created lazily by getInstance.
	 */
	public static SprinkleBiz instance = null;
	
	/**
	 * Set by init; every callback is null-checked, so events before init report nothing.
	 */
	private SprinkleListener listener = null;
	
	/**
	 * Replaced as a whole by the background fetch and read by the show calls; null until a
	 * non-empty array arrives.
	 */
	private ArrayList<SprinkleAd> fullSprinkleAdList = null;
	private ArrayList<SprinkleAd> bannerSprinkleAdList = null;
	private ImageView bannerView = null;
	/**
	 * Set by init and used by the today-flag helpers, downloadImg and the full-screen launch, so
	 * these need init to have run.
	 */
	private Context mContext = null;
	
	/**
	 * 私有化构造方法
	 */
	private SprinkleBiz(){
		
	}

	public ArrayList<SprinkleAd> getFullSprinkleAdList() {
		return fullSprinkleAdList;
	}

	public ArrayList<SprinkleAd> getBannerSprinkleAdList() {
		return bannerSprinkleAdList;
	}

	/**
	 * 获取单例类实例
	 */
	public static SprinkleBiz getInstance() {
		if (instance == null) {
			instance = new SprinkleBiz();
		}
		return instance;
	}
	
	/**
	 * Tries the full-screen list first; if nothing qualifies, refreshAd resets the list and the
	 * search repeats while refreshAd reports an uninstalled ad with a downloaded image.
	 */
	public void showAd(Context context){
		if(!showSprinkleAdList(context, fullSprinkleAdList)){
			if(refreshAd(context)){
				showAd(context);
			}else{
				if(listener != null){
					listener.noData();
				}
			}
		}
	}
	
	/**
	 * Key is is_today_show_<yyyy-MM-dd>_<imageName> in local time, so each image can show once per
	 * calendar day and flags from earlier days are never read again.
	 */
	public boolean isTodayShow(String imageName){
		SharedPreferences spf = mContext.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		return spf.getBoolean("is_today_show_"+date+"_"+imageName, false);
	}
	
	public void addTodayShow(String imageName){
		SharedPreferences spf = mContext.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		Editor edit = spf.edit();
		edit.putBoolean("is_today_show_"+date+"_"+imageName, true);
		// commit writes synchronously, so the flag is stored before the caller goes on.
		edit.commit();
	}
	
	public void removeTodayShow(String imageName){
		SharedPreferences spf = mContext.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		Editor edit = spf.edit();
		edit.remove("is_today_show_"+date+"_"+imageName);
		edit.commit();
	}
	
	private boolean refreshAd(Context context){
		boolean isHasAd = false;
		// Installed apps get isShow 1 so they drop out of rotation; every other ad has its today
		// flag and isShow cleared, which makes it eligible again.
		if(fullSprinkleAdList != null && fullSprinkleAdList.size() >= 0){
			for (SprinkleAd sprinkleAd : fullSprinkleAdList) {
				if (isInstall(context,
						sprinkleAd.getPackageName())) {
					sprinkleAd.setIsShow(1);
				} else {
					String imageName = FileUtil
							.getFileNameFromDownloadUrl(sprinkleAd
									.getImgUrl());
					removeTodayShow(imageName);
					// only ads with a downloaded image can be shown on retry
					if(ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl())){
						isHasAd = true;
					}
					sprinkleAd.setIsShow(0);
				}
			}
		}
		return isHasAd;
	}
	
	/**
	 * Takes the first ad in list order that qualifies and sets its today flag. It hands the ad and
	 * the listener to SprinkleAdActivity through static fields set before the activity starts,
	 * then starts it with mContext. isShow is not set on this path, so only the today flag keeps
	 * the ad from repeating.
	 */
	private boolean showSprinkleAdList(Context context, ArrayList<SprinkleAd> sprinkleAdList){
		boolean isShow = false;
		if(sprinkleAdList != null && sprinkleAdList.size() >= 0){
			for (SprinkleAd sprinkleAd : sprinkleAdList) {
				if (!isInstall(context,
						sprinkleAd.getPackageName())
						&& sprinkleAd.getIsShow() == 0) {
					if(ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl())){
						String imageName = FileUtil
								.getFileNameFromDownloadUrl(sprinkleAd
										.getImgUrl());
						if(!isTodayShow(imageName)){
							addTodayShow(imageName);
							if(listener != null){
								listener.onShow("full");
							}
							SprinkleManager.imageName = imageName;
							SprinkleAdActivity.sprinkleAd = sprinkleAd;
							SprinkleAdActivity.listener = listener;
							mContext.startActivity(new Intent(mContext, SprinkleAdActivity.class));
							isShow = true;
							break;
						}
					}
				}
			}
		}
		return isShow;
	}
	
	/**
	 * Unlike the full-screen path, a picked banner also gets isShow 1, so it is skipped until the
	 * reset below.
	 */
	public SprinkleAd showBanner(Context context){
		if(bannerSprinkleAdList != null && bannerSprinkleAdList.size() >= 0){
			for (SprinkleAd sprinkleAd : bannerSprinkleAdList) {
				if (!isInstall(context,
						sprinkleAd.getPackageName())
						&& sprinkleAd.getIsShow() == 0) {
					if(ImageDownloader.getInstance(context).hasPic(sprinkleAd.getImgUrl())){
						String imageName = FileUtil
								.getFileNameFromDownloadUrl(sprinkleAd
										.getImgUrl());
						if(!isTodayShow(imageName)){
							addTodayShow(imageName);
							sprinkleAd.setIsShow(1);
							if(listener != null){
								listener.onShow("banner");
							}
							return sprinkleAd;
						}
					}
				}
			}
			// No banner qualified: reset the list the way refreshAd does, then search again if any
			// uninstalled banner has an image, otherwise send noData and return null.
			boolean isHasAd = false;
			for (SprinkleAd sprinkleAd : bannerSprinkleAdList) {
				if (isInstall(context,
						sprinkleAd.getPackageName())) {
					sprinkleAd.setIsShow(1);
				} else {
					String imageName = FileUtil
							.getFileNameFromDownloadUrl(sprinkleAd
									.getImgUrl());
					removeTodayShow(imageName);
					// only ads with a downloaded image can be shown on retry
					if(ImageDownloader.getInstance(context).hasPic(sprinkleAd.getImgUrl())){
						isHasAd = true;
					}
					sprinkleAd.setIsShow(0);
				}
			}
			if(isHasAd){
				return showBanner(context);
			}else{
				if(listener != null){
					listener.noData();
				}
				return null;
			}
		}
		
		// A null list, meaning no banner data has arrived, returns null without calling noData.
		return null;
	}
	
	/**
	 * Comma-joined packages recorded by addPackage; empty string when none are recorded.
	 */
	public String getPackageList(Context context){
		SharedPreferences spf = context.getSharedPreferences("package_list_file", Context.MODE_PRIVATE);
		return spf.getString("package_list_key", "");
	}
	
	/**
	 * Stores a comma-joined list. For example, "a,b" plus "c" becomes "a,b,c". A name already in
	 * the list is skipped.
	 */
	public void addPackage(Context context, String packageName){
		SharedPreferences spf = context.getSharedPreferences("package_list_file", Context.MODE_PRIVATE);
		String str = spf.getString("package_list_key", "");
		if("".equals(str)){
			str = packageName;
		}else{
			// Wrapping both sides in commas matches whole names only: "com.ab" is not found in
			// ",com.abc,".
			if(!("," + str + ",").contains("," + packageName + ",")){
				str += "," + packageName;
			}
		}
		Editor edit = spf.edit();
		edit.putString("package_list_key", str);
		edit.commit();
	}
	
	/**
	 * The fetch, the JSON parsing and the image downloads run on a new thread, so the listener
	 * callbacks they cause arrive on that thread.
	 */
	public void init(Context context, SprinkleListener _listener){
		mContext = context;
		listener = _listener;
		Thread imageThread = new Thread() {
			public void run() {
				// Orientation and the stored package list are read once, when the thread runs.
				getSprinkleAdList(mContext, isLandScape(mContext), getPackageList(mContext));
			}
		};
		imageThread.start();
	}
	
	public static boolean isLandScape(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package; the catch turns that into
	 * false after printing the stack trace.
	 */
	public static boolean isInstall(Context context, String packageName) {
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if (packInfo != null) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * An image already on disk counts at once; otherwise getPic is called on this thread and
	 * hasPic is checked again. onSuccess(type) fires once per ad with an image, so three such ads
	 * report three times. Returns true if any image is present.
	 */
	public boolean downloadImg(ArrayList<SprinkleAd> sprinkleAdList, String type){
		boolean isDownloadSuccess = false;
		if(sprinkleAdList != null && sprinkleAdList.size() > 0){
			for (SprinkleAd sprinkleAd : sprinkleAdList) {
				if(ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl())){
					isDownloadSuccess = true;
					if(listener != null){
						listener.onSuccess(type);
					}
				}else{
					ImageDownloader.getInstance(mContext).getPic(sprinkleAd.getImgUrl());
					if(ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl())){
						isDownloadSuccess = true;
						if(listener != null){
							listener.onSuccess(type);
						}
					}
				}
			}
		}
		return isDownloadSuccess;
	}
	
	/**
	 * Expects {"status":1,"data":{"full_screen":[...],"banner_image":[...]}}. A status other than
	 * 1, missing data or any thrown exception triggers onLoadDataError. A missing status reports
	 * nothing. Each list is published once it is filled. Installed apps are recorded through
	 * addPackage instead of being listed, and that package list is sent with the next fetch.
	 */
	public void getSprinkleAdList(Context context,
			boolean isLandScape, String packageList) {
		try {
			JSONObject json = SprinkleNet.getInstance(context)
					.getSprinkleData(isLandScape, packageList);
			if (json.has("status")) {
				if (json.getInt("status") == 1 && json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					if (dataJson.has("full_screen")) {
						JSONArray array = dataJson
								.getJSONArray("full_screen");
						// An empty or missing array leaves the previous list in place and sends no
						// callback.
						if (array != null && array.length() > 0) {
							ArrayList<SprinkleAd> list = new ArrayList<SprinkleAd>();
							try {
								// Here one bad entry stops the rest of the loop, while the banner
								// loop skips bad entries one by one.
								for (int i = 0; i < array.length(); i++) {
									SprinkleAd sprinkleAd = new SprinkleAd(array
											.getJSONObject(i));
									if (isInstall(this.mContext, sprinkleAd.getPackageName())) {
										addPackage(this.mContext, sprinkleAd.getPackageName());
									} else {
										list.add(sprinkleAd);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Published even if the loop stopped early, holding the entries parsed
							// before the bad one.
							fullSprinkleAdList = list;
							downloadImg(fullSprinkleAdList, "full");
						}
					}
					if (dataJson.has("banner_image")) {
						JSONArray array = dataJson
								.getJSONArray("banner_image");
						if (array != null && array.length() > 0) {
							ArrayList<SprinkleAd> list = new ArrayList<SprinkleAd>();
							for (int i = 0; i < array.length(); i++) {
								try {
									SprinkleAd sprinkleAd = new SprinkleAd(array
											.getJSONObject(i));
									if (isInstall(this.mContext, sprinkleAd.getPackageName())) {
										addPackage(this.mContext, sprinkleAd.getPackageName());
									} else {
										list.add(sprinkleAd);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							bannerSprinkleAdList = list;
							downloadImg(bannerSprinkleAdList, "banner");
						}
					}
				}else{
					if(listener != null){
						listener.onLoadDataError();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onLoadDataError();
			}
		}
	}
}
