/*
 * Plain holder for one media parameter: key, current value, allowed values and default.
 */
package com.cydelor.codecsdk.base.param;

import java.util.List;

public class MediaParam {
    public String key; // 参数名
    public String value; // 参数值
    public List<String> values; // 可用参数列表
    public String defaultValue = null; // 默认值
}
