/*
 * Callback that merges extra attribution fields into a shared map. It then passes that map as
 * JSON, under the key "deeplinkAttribution", to AppsFlyerLib along with a weakly held Context. On
 * failure it sends the map unmerged and reports the message to the static listener.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1
  implements t.c_2
{
  private AppsFlyerLib appsFlyerLib;
  private Map attributionData;
  /**
   * Held weakly so this callback does not keep the Context alive. Once it is cleared, nothing is
   * sent.
   */
  private WeakReference contextRef;
  
  AppsFlyerLib$1(AppsFlyerLib paramAppsFlyerLib, Map paramMap, WeakReference paramWeakReference)
  {
    this.appsFlyerLib = paramAppsFlyerLib;
    this.attributionData = paramMap;
    this.contextRef = paramWeakReference;
  }
  
  private void sendDeeplinkAttribution(Map<String, String> paramMap)
  {
    if (this.contextRef.get() == null) {
      return;
    }
    String str = new JSONObject(paramMap).toString();
    AppsFlyerLib.access$13100((Context)this.contextRef.get(), "deeplinkAttribution", str);
  }
  
  @Override
  public final void ˏ(String paramString)
  {
    // Both the send and the failure report happen only when the static listener is set.
    if (AppsFlyerLib.ॱˊ != null)
    {
      sendDeeplinkAttribution(this.attributionData);
      AppsFlyerLib.ॱˊ.onAttributionFailure(paramString);
    }
  }
  
  @Override
  public final void ˊ(Map<String, String> paramMap)
  {
    Iterator localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      // Incoming values overwrite existing keys, and the map passed to the constructor is changed
      // in place.
      this.attributionData.put(str, paramMap.get(str));
    }
    sendDeeplinkAttribution(this.attributionData);
    AppsFlyerLib.access$14800(this.attributionData);
  }
}
