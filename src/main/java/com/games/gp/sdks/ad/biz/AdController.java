/*
 * Loads the list of ad positions from the server, counts how often each position has played, and
 * sends each show request to a channel. loadNetData swaps in the whole position list only after
 * every entry has parsed. It then posts the channel init calls to the main looper. Each show
 * request goes through getChannel, which first records the request by type. AdPlayCallbackImpl
 * later looks the request up through getRequest, so a channel event reaches the caller who asked
 * last for that type. It also uses addPositionTimes to count a play at that request's position.
 */
package com.games.gp.sdks.ad.biz;

import android.os.Handler;
import android.os.Looper;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the loaded positions, the play count of each position and the last request of each type,
 * and hands each request to a channel.
 */
public class AdController {

	/**
	 * Created on the first getInstance call. AppTest clears it through reflection before each
	 * test, so every test starts with empty lists and counts.
	 */
	private static AdController instance = null;

	/**
	 * A successful load replaces this list as a whole; it is never edited in place. Lookups scan
	 * it in order, so if two entries share a position, the first one wins.
	 */
	private ArrayList<ReverseItem> items = new ArrayList<ReverseItem>();
	/**
	 * Only addPositionTimes writes to this map, and only by adding one, so a count lasts as long
	 * as the controller does.
	 */
	private HashMap<Integer, Integer> positionTimes = new HashMap<Integer, Integer>();
	/**
	 * Holds one entry per PushType. A newer request of the same type overwrites the older one, so
	 * events answer only the latest caller.
	 */
	private HashMap<PushType, PushAdConfig> requests = new HashMap<PushType, PushAdConfig>();

	public static AdController getInstance() {
		if (instance == null) {
			instance = new AdController();
		}
		return instance;
	}

	/**
	 * GET <server>/ad/config. A load that succeeds starts every channel on the main looper; a channel
	 * starts only once. A failed load leaves the data as it was.
	 */
	public void loadNetData() {
		// Entries are collected here first, so a failure at any entry leaves items untouched.
		ArrayList<ReverseItem> list = new ArrayList<ReverseItem>();
		JSONObject json;
		try (InputStream in = new URL(DataCenter.serverUrl + "/ad/config").openStream()) {
			// The "\\A" delimiter makes the Scanner return the whole body as one token. An empty
			// body makes next() throw, which counts as a failed load.
			json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			JSONArray array = json.getJSONArray("positions");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ReverseItem item = new ReverseItem();
				item.position = o.getInt("position");
				// valueOf throws on a type name it does not know, and that fails the whole load.
				item.mPushType = PushType.valueOf(o.getString("type"));
				// optInt gives 0 when the key is missing, for both the rate and maxPlayTime.
				item.mPushRate = o.optInt("rate");
				item.maxPlayTime = o.optInt("maxPlayTime");
				// A missing "channel" key becomes ChannelType.Null, which means no signed channel.
				// An unknown name throws and fails the load.
				item.signChannel = ChannelType.valueOf(o.optString("channel", "Null"));
				list.add(item);
			}
		} catch (Exception e) {
			Logger.e("load ad config failed: " + e);
			return;
		}
		items = list;
		// This is null when the response has no "config" object; DataCenter.GetStringFromConfig
		// then returns its defaults.
		DataCenter.config = json.optJSONObject("config");
		Logger.i("ad config loaded: " + list.size() + " positions");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The loop covers every ChannelType, including Null. ChannelManager maps every
				// type except sprinkle to one shared plain channel whose Init methods do nothing.
				for (ChannelType type : ChannelType.values()) {
					BaseChannel channel = ChannelManager.GetChannel(type);
					channel.InitAd();
					channel.InitBanner();
					channel.InitVideo();
				}
			}
		});
	}

	/** Null asks whether any position is loaded */
	public boolean HasData(PushType type) {
		for (ReverseItem item : items) {
			// Null matches any entry, so this returns false for every type when the list is empty.
			if (type == PushType.Null || item.mPushType == type) return true;
		}
		return false;
	}

	public ReverseItem CheckTypeOfPosition(int position) {
		for (ReverseItem item : items) {
			if (item.position == position) return item;
		}
		return null;
	}

	public int getPositionTimes(int position) {
		Integer times = positionTimes.get(position);
		return times == null ? 0 : times;
	}

	public void addPositionTimes(int position) {
		// For example, a position with no entry has 0 plays, and its first play stores 1.
		positionTimes.put(position, getPositionTimes(position) + 1);
	}

	/** The last request of that type, which the channel's events answer */
	public PushAdConfig getRequest(PushType type) {
		return requests.get(type);
	}

	public void showAd(PushAdConfig config) {
		// A null result means getChannel has already answered the callback, so nothing more is
		// done here.
		BaseChannel channel = getChannel(config);
		if (channel != null) channel.ShowAd(config.position);
	}

	public void showVideo(PushAdConfig config) {
		BaseChannel channel = getChannel(config);
		if (channel != null) channel.ShowVideo(config.position);
	}

	public void showBanner(PushAdConfig config) {
		BaseChannel channel = getChannel(config);
		if (channel != null) channel.ShowBanner(config.position);
	}

	/**
	 * The signed channel, else the first channel that can play the type. Answers OnPlaying while the
	 * loading dialog shows and OnNoData when no channel can play; both give null.
	 */
	private BaseChannel getChannel(PushAdConfig config) {
		// The request is stored before any check, so even a refused request becomes the one that
		// later channel events answer.
		requests.put(config.type, config);
		// DataCenter.isPlaying is true while the loading dialog is showing.
		if (DataCenter.isPlaying) {
			if (config.callback != null) config.callback.OnPlaying(config.type.value);
			return null;
		}
		// A signed channel is returned without asking CanPlay.
		if (config.signChannel != ChannelType.Null) return ChannelManager.GetChannel(config.signChannel);
		for (ChannelType type : ChannelType.values()) {
			// Channels are tried in enum order. The plain channel's CanPlay is always false, so
			// only sprinkle can be chosen here.
			if (ChannelManager.GetChannel(type).CanPlay(config.type)) return ChannelManager.GetChannel(type);
		}
		if (config.callback != null) config.callback.OnNoData(config.type.value);
		return null;
	}
}
