/*
 * Collects beacon sightings per MAC in one shared instance between reads. put adds repeated RSSI
 * values onto the first BeaconInfo stored for that MAC. get divides each sum by its count, returns
 * the entries in first-seen order and empties the map. All access is synchronized on the instance.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BeaconEntity {
    private LinkedHashMap<String, BeaconInfo> beacons;
    private static BeaconEntity instance = null;

    private BeaconEntity() {
        beacons = new LinkedHashMap<>();
    }

    public static synchronized BeaconEntity getInstance() {
        if (instance == null) {
            instance = new BeaconEntity();
        }
        return instance;
    }

    public synchronized void put(BeaconInfo beacon) {
        String mac = beacon.mac;
        int rss = beacon.rssi;
        if (beacons.containsKey(mac)) {
            beacons.get(mac).rssi += rss;
            beacons.get(mac).count++;
        } else {
            beacons.put(mac, beacon);
        }
    }

    public synchronized List<BeaconInfo> get() {
        List<BeaconInfo> result = new ArrayList<>();
        BeaconInfo beacon;
        for (String m : beacons.keySet()) {
            beacon = beacons.get(m);
            if (beacon.count != 0) {
                // For example, a sum of -150 over count 2 becomes -75; entries whose count is 0
                // are left out of the result.
                beacon.rssi = beacon.rssi / beacon.count;
                result.add(beacon);
            }
        }
        beacons.clear();
        return result;
    }

    public synchronized void clearBeacon() {
        beacons.clear();
    }
}
