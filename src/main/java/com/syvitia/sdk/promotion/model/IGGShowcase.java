/*
 * Mutable holder for one promotion, with a plain getter and setter for each field and no checks.
 * Every field keeps its Java default (0 or null) until it is set.
 */
package com.syvitia.sdk.promotion.model;

/**
 * One promotion as the server offers it: the app to install, its banner and text, where a click
 * leads, and the reward for it.
 */
public class IGGShowcase {

	/**
	 * The id stays 0 until setId is called, because the class has no constructor that sets it.
	 */
	private int					id;
	private String				title;
	private String				content;
	/**
	 * Both URLs are kept as raw strings, and nothing here parses or validates them.
	 */
	private String				bannerImageURL;
	private String				targetApp;
	private String				targetURL;
	private IGGPromotionReward	reward;

	public int getId() {
		return id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public String getBannerImageURL() {
		return bannerImageURL;
	}

	public void setBannerImageURL(final String bannerImageURL) {
		this.bannerImageURL = bannerImageURL;
	}

	public String getTargetApp() {
		return targetApp;
	}

	public void setTargetApp(final String targetApp) {
		this.targetApp = targetApp;
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(final String targetURL) {
		this.targetURL = targetURL;
	}

	public IGGPromotionReward getReward() {
		return reward;
	}

	public void setReward(final IGGPromotionReward reward) {
		this.reward = reward;
	}
}
