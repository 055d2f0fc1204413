// Stand-in for the Bonree performance-monitoring SDK, which no registry serves: a monitoring
// service is not rebuilt, so this takes the settings the app passes and starts nothing.
package com.bonree.sdk.agent;

public final class Bonree {

    private Bonree() {
    }

    public static Bonree withAppID(String appId) {
        return new Bonree();
    }

    public Bonree withConfigAddress(String configAddress) {
        return this;
    }

    /** Monitoring is not part of this build: nothing is collected or sent. */
    public void start() {
    }
}
