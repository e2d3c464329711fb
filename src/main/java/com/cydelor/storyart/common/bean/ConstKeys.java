/*
 * Host names plus a check of a URL against them.
 */
package com.cydelor.storyart.common.bean;

import com.cydelor.storyart.common.media.Logger;

import java.util.regex.Pattern;

public class ConstKeys {
  public static final String OLDHOST = "legacyhost.example";
  public static final String HOST = "mainhost.example";


  public static boolean checkHost(String url) {
    String hostRegex = "^http://(statics|res|algo)\\.(legacyhost|mainhost)\\.example(:\\d+)?[/?#].*$";

    boolean m = Pattern.matches(hostRegex, url);
    Logger.logVerbose("CheckHost", "match{" + url + "} : " + m);
    return m;
  }
}
