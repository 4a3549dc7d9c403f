/*
 * Built with a fixed app name and game id through init, then filled in by chained setters that
 * each return the same instance. JMData reads the names and both URLs, and each URL stays null
 * until it is set.
 */
package com.base.log.config;

/**
 * Where and as whom JMData reports events.
 */
public class JMConfiguration {

    private final String appName;
    private final String gameId;
    private String postUrl;
    private String timeUrl;
    private String postMaskKey;

    /**
     * The constructor is private, so init is the only way to build one.
     */
    private JMConfiguration(String appName, String gameId) {
        this.appName = appName;
        this.gameId = gameId;
    }

    public static JMConfiguration init(String appName, String gameId) {
        return new JMConfiguration(appName, gameId);
    }

    public JMConfiguration setPostUrl(String postUrl) {
        this.postUrl = postUrl;
        return this;
    }

    public JMConfiguration setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

    public JMConfiguration setPostMaskKey(String postMaskKey) {
        this.postMaskKey = postMaskKey;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getTimeUrl() {
        return timeUrl;
    }
}
