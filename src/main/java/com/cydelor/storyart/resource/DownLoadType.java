package com.cydelor.storyart.resource;

/**
 * What a package download fetches: a .7z archive that is extracted after the download.
 */
public enum DownLoadType {
    /**
     * The leading underscore is there because a Java identifier can't start with a digit.
     */
    _7Z
}
