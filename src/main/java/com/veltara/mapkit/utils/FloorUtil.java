/*
 * Turns a flat list of POI rows into a list sectioned by floor, with header rows. getHotList
 * splits POIs by a floor code whose first letter is F or B and whose remainder is a number. It
 * collects each distinct number once and sorts the numbers numerically. It then emits a header
 * PoiBean followed by that floor's POI rows, F floors first, then B floors. POIs whose floor is
 * null or starts with another letter are left out.
 */
package com.veltara.mapkit.utils;

import com.veltara.mapkit.model.PoiBean;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FloorUtil {

    /**
     * Each input bean must hold a non-null POI, and each non-null floor needs at least one
     * character, since substring(0, 1) throws on an empty string. Example: floors F2, B1, F1, f2,
     * X3 give header F1, the F1 POI, header F2, the F2 and f2 POIs, header B1, the B1 POI; X3 is
     * dropped.
     */
    public static List<PoiBean> getHotList(List<PoiBean> mList) {
        List<POI> fList = new ArrayList<>();
        List<POI> bList = new ArrayList<>();
        List<String> numFList = new ArrayList<>();
        List<String> numBList = new ArrayList<>();
        List<PoiBean> allList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            POI mPOI = mList.get(i).getPOI();
            String mFloor = mPOI.getFloor();
            if (mFloor != null) {
                String fb = mFloor.substring(0, 1);//获取楼层标识
                String number = mFloor.substring(1);//获取楼层标号
                // The letter's case is ignored, but headers are always built with uppercase F or
                // B, so f2 and F2 share one F2 section.
                if ("F".equals(fb.toUpperCase())) {
                    int count = 0;
                    fList.add(mPOI);
                    // Numbers are de-duplicated as strings, so 1 and 01 become separate sections
                    // although they sort as equal.
                    if (numFList.size() == 0) {
                        numFList.add(number);
                    } else {
                        for (int j = 0; j < numFList.size(); j++) {
                            if (number.equals(numFList.get(j))) {
                                count++;
                            }
                        }
                        if (count == 0) {
                            numFList.add(number);
                        }
                    }
                } else if ("B".equals(fb.toUpperCase())) {
                    int count = 0;
                    bList.add(mPOI);
                    if (numBList.size() == 0) {
                        numBList.add(number);
                    } else {
                        for (int j = 0; j < numBList.size(); j++) {
                            if (number.equals(numBList.get(j))) {
                                count++;
                            }
                        }
                        if (count == 0) {
                            numBList.add(number);
                        }
                    }

                }
            }
        }
        // Float.valueOf parses each number, so a non-numeric remainder such as "1A" throws
        // NumberFormatException once compared; B floors also sort ascending, so B1 precedes B2.
        Collections.sort(numFList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                Float aFloat1 = Float.valueOf(lhs);
                Float aFloat2 = Float.valueOf(rhs);
                if (aFloat1 > aFloat2) {
                    return 1;
                } else if (aFloat1 < aFloat2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        Collections.sort(numBList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                Float aFloat1 = Float.valueOf(lhs);
                Float aFloat2 = Float.valueOf(rhs);
                if (aFloat1 > aFloat2) {
                    return 1;
                } else if (aFloat1 < aFloat2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < numFList.size(); i++) {
            String floorNumber = numFList.get(i);
            allList.add(new PoiBean(null, "F" + floorNumber, Contance.TYPE_HEAD));//type为0表示楼层
            // Each section rescans the whole POI list, keeping input order within a floor.
            for (int j = 0; j < fList.size(); j++) {
                String number = fList.get(j).getFloor().substring(1);
                if (floorNumber.equals(number)) {
                    allList.add(new PoiBean(fList.get(j), Contance.TYPE_BODY));//type为1表示poi
                }
            }
        }

        for (int i = 0; i < numBList.size(); i++) {
            String floorNumber = numBList.get(i);
            allList.add(new PoiBean(null, "B" + floorNumber, Contance.TYPE_HEAD));//type为0表示楼层
            for (int j = 0; j < bList.size(); j++) {
                String number = bList.get(j).getFloor().substring(1);
                if (floorNumber.equals(number)) {
                    allList.add(new PoiBean(bList.get(j), Contance.TYPE_BODY));//type为1表示poi
                }
            }
        }
        return allList;

    }



}
