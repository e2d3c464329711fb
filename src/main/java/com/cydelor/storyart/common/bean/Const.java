/*
 * Holds one mutable host string for the whole process, null until assigned.
 */
package com.cydelor.storyart.common.bean;

public class Const {
  public static String mHost;

}
