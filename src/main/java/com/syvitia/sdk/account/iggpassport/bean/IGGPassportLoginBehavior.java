package com.syvitia.sdk.account.iggpassport.bean;

/**
 * What the passport page is opened for; its name goes to the page as the scenario.
 */
public enum IGGPassportLoginBehavior {
    LOGIN("login"),
    BIND("bind");

    private final String scenario;

    IGGPassportLoginBehavior(String scenario) {
        this.scenario = scenario;
    }

    public String getScenario() {
        return scenario;
    }
}
