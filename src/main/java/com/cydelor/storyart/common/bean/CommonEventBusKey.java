package com.cydelor.storyart.common.bean;

public class CommonEventBusKey {

  /**
   * The success and fail keys hold distinct strings, so listeners can tell them apart by key.
   */
  public static final String STATIC_DOWNLOAD_SUCCESS_KEY = "TEMPLATE_DOWNLOAD_SUCCESS_KEY";
  public static final String STATIC_DOWNLOAD_FAIL_KEY = "TEMPLATE_DOWNLOAD_FAIL_KEY";
}
