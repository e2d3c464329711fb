/*
 * Reports after initialisation whether single-face or multi-face detection is in effect.
 */
package com.cydelor.mediabridgelib.detect;

import android.content.Context;

public interface IDetectUICallBack {

    /*单人/多人脸 初始化信息回调接口*/
     public void onUlsMultiInitialise(Context context, boolean isMulti);
}
