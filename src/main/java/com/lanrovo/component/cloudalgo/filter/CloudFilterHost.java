/*
 * Process-wide holder for the art-filter host, created lazily through the nested holder class. The
 * host starts empty, so getHost throws IllegalArgumentException until setHost stores a non-empty
 * value, and CloudFilterAlgo.createCall depends on it.
 */
package com.lanrovo.component.cloudalgo.filter;

public class CloudFilterHost {

    private static class HostHolder {
        private static final CloudFilterHost INSTANCE = new CloudFilterHost();
    }

    private String host = "";

    private CloudFilterHost() {
    }

    public static CloudFilterHost getInstance() {
        return HostHolder.INSTANCE;
    }


    public String getHost() {
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud Filter Algo Host is illegal");
        }

        return host;
    }

    /**
     * 设置云算法接口的域名地址
     */
    public void setHost(String host) {
        this.host = host;
    }

}
