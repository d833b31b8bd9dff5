/*
 * Collects Wi-Fi scan results per access point between reads in one shared instance. put turns
 * each BSSID into a key and adds the signal levels of repeats. get averages each sum, resets its
 * count to 1, returns the entries in first-seen order and empties the map.
 */
package com.jalbemex.location.entity;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class WifiEntity {
	private LinkedHashMap<String, MacRssEntity> macRss;
	private static WifiEntity instance = null;

	private WifiEntity() {
		macRss = new LinkedHashMap<String, MacRssEntity>();
	}

	public static synchronized WifiEntity getInstance() {
		if (instance == null) {
			instance = new WifiEntity();
		}
		return instance;
	}

	public void put(List<ScanResult> scanInfo) {
		synchronized (this) {
			if (scanInfo != null) {
				for (ScanResult result : scanInfo) {
					// Colons are dropped and letters upper-cased, so one BSSID maps to one key
					// whatever its letter case.
					String mac = result.BSSID.replace(":", "").toUpperCase(Locale.getDefault());
					int rss = result.level;
					Type frequenceType = Type.channel_24;
					// ScanResult frequencies are in MHz; values above 3000 select channel_5 and
					// the rest channel_24. Only the first sighting of a MAC decides its type.
					if(result.frequency > 3000)
						frequenceType = Type.channel_5;
					if (macRss.containsKey(mac)) {
						macRss.get(mac).rss += rss;
						macRss.get(mac).count++;
					} else {
						macRss.put(mac, new MacRssEntity(mac, rss, frequenceType));
					}
				}
			}
		}
	}

	public List<MacRssEntity> get() {
		List<MacRssEntity> result = new ArrayList<>();
		synchronized (this) {
			if (macRss.size() != 0) {
				MacRssEntity ap;
				for (String m : macRss.keySet()) {
					ap = macRss.get(m);
					if (ap != null) {
						if (ap.count != 0) {
							// For example, levels -60 and -70 sum to -130 over count 2 and average
							// to -65.
							ap.rss = ap.rss / ap.count;
							ap.count = 1;
							result.add(ap);
						}
					}
				}
				macRss.clear();
			}
		}
		return result;
	}

	public synchronized void clearAp() {
		macRss.clear();
	}
}
