/*
 * Keeps VideoCacheBean records in a store that init opens under the name "videocache" and holds in
 * a static field; the query, delete and save methods all go through that field, so init must run
 * first.
 */
package com.cydelor.bzmedia.utils;

import android.content.Context;

import c.b.a.a.b_2;
import c.b.a.a_2;

import com.litesuits.orm.db.assit.d;
import com.cydelor.bzmedia.bean.VideoCacheBean;

import java.util.ArrayList;

public class VideoCacheDBUtil {

    /**
     * Null until init runs, so any earlier call throws NullPointerException.
     */
    private static a_2 liteOrmDB;

    public static void init(Context context) {
        b_2 cascadeObserver = new b_2(context, "videocache");
        liteOrmDB = a_2.a(cascadeObserver);
    }

    public static ArrayList<VideoCacheBean> query() {
        d videoCacheBean = new d(VideoCacheBean.class);
        videoCacheBean.a("playTime");
        return liteOrmDB.a(videoCacheBean);
    }

    public static VideoCacheBean query(String key) {
        d videoCacheBean = new d(VideoCacheBean.class);
        videoCacheBean.a("key=?", key);
        ArrayList<VideoCacheBean> list = liteOrmDB.a(videoCacheBean);
        // Only the first match is returned; no match gives null.
        if (list.size() > 0) return list.get(0);
        else return null;
    }

    public static void delete(VideoCacheBean videoCacheBean) {
        liteOrmDB.b(videoCacheBean);
    }

    public static void save(VideoCacheBean videoCacheBean) {
        liteOrmDB.a(videoCacheBean);
    }

}
