/*
 * Describes a static animation resource by name, directory and integer type, and copies the three
 * to and from a Parcel in a fixed order. There is no logic beyond the getters, setters and parcel
 * code.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticAnimation implements Parcelable {
  // 资源名字
  private String name;
  // 资源路径
  private String resourceDirectory;
  // 资源类型
  private int type;

  public StaticAnimation() {}

  /**
   * Reads name, directory and type in the same order writeToParcel writes them.
   */
  protected StaticAnimation(Parcel in) {
    name = in.readString();
    resourceDirectory = in.readString();
    type = in.readInt();
  }

  public static final Creator<StaticAnimation> CREATOR =
      new Creator<StaticAnimation>() {
        @Override
        public StaticAnimation createFromParcel(Parcel in) {
          return new StaticAnimation(in);
        }

        @Override
        public StaticAnimation[] newArray(int size) {
          return new StaticAnimation[size];
        }
      };

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getResourceDirectory() {
    return resourceDirectory;
  }

  public void setResourceDirectory(String resourceDirectory) {
    this.resourceDirectory = resourceDirectory;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order must stay in step with the parcel constructor.
    dest.writeString(name);
    dest.writeString(resourceDirectory);
    dest.writeInt(type);
  }
}
