/*
 * Stores a list of integers as one JSON string under a key in a private SharedPreferences file,
 * using Gson in both directions. saveIntList writes the value that getIntList later reads back,
 * given the same file name and key.
 */
package com.cydelor.storyart.m;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class IntListStore {
    public static List<Integer> getIntList(Context context, String prefstr, String keystr) {
        List<Integer> dataList = new ArrayList<Integer>();
        SharedPreferences pref = context.getSharedPreferences(prefstr, Context.MODE_PRIVATE);
        String strJson = pref.getString(keystr, null);
        // A missing key gives an empty, mutable list. A parse failure below gives null instead.
        if (strJson == null) {
            return dataList;
        }
        Log.d("yull", "getDataList strJson = " + strJson);
        Gson gson = new Gson();
        try {
            dataList = gson.fromJson(strJson, new TypeToken<List<Integer>>() {
            }.getType());
        } catch (Exception ex) {
            // Malformed or non-integer JSON makes this return null, so callers must handle null as
            // well as an empty list.
            dataList = null;
            return dataList;
        }
        return dataList;
    }

    public static void saveIntList(Context context, String prefstr, String keystr,  List<Integer> datalist) {
        SharedPreferences pref = context.getSharedPreferences(prefstr, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null or empty list writes nothing, so the list stored earlier stays in place.
        if (null != datalist && datalist.size() > 0) {
            Gson gson = new Gson();
            //转换成json数据，再保存
            String strJson = gson.toJson(datalist);
            // clear removes every key in this preferences file, not just keystr, before the new
            // value is put and committed synchronously.
            editor.clear();
            editor.putString(keystr, strJson);
            editor.commit();
        }
    }
}
