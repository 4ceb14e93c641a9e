package com.cytavo.bellalert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A titled list of LabelValue items, with fields for type, url, status and id.
 */
class SortableItemList {

    public String type; // list type
    public String url; // detail url
    public String status;
    public String id; // 内部識別ID
    public String title; // リスト表示タイトル
    public String subtitle; // リスト表示サブタイトル
    public ArrayList<LabelValue> items; // アイテムセット

    /* アイテムを値の昇順でソート
    */
    public void sortByValue() {
        // Sorts items in place by value, not by label. A null value throws.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByValue((LabelValue) o1, (LabelValue) o2);
            }

            public int compareByValue(LabelValue p1, LabelValue p2) {
                return p1.value.compareTo(p2.value);
            }
        });
    }
}
