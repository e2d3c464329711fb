/*
 * Process-wide settings singleton holding the upload host and the HTTPS flag. getHost throws
 * IllegalArgumentException until setHost gives a non-empty value, and isHttps always returns true
 * because nothing in the class changes useHttps.
 */
package com.lanrovo.compoent.cloudalgo.common;

public class CloudAlgoConfig {
    private String host = "";
    private Boolean useHttps;

    private static class InstanceHolder {
        private static final CloudAlgoConfig INSTANCE = new CloudAlgoConfig();
    }

    private CloudAlgoConfig() {
        useHttps = true;
    }

    public static CloudAlgoConfig getInstance() {
        return CloudAlgoConfig.InstanceHolder.INSTANCE;
    }

    public String getHost() {
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud Algo Host is illegal");
        }
        return host;
    }

    public boolean isHttps() {
        return useHttps;
    }

    public void setHost(String url) {
        this.host = url;
    }

}
