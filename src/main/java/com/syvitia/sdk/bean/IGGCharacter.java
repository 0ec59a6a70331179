/*
 * Mutable bean of three strings, each null until its setter runs. The level is held as text like
 * the id and name, so nothing here parses or checks it.
 */
package com.syvitia.sdk.bean;

/**
 * The player's character as the game describes it.
 */
public class IGGCharacter {

    private String charId;
    private String charName;
    private String level;

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
