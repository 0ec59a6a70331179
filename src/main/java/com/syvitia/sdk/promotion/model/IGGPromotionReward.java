/*
 * Holds the reward a showcase offers: a point count and a reward name, plus a display string built
 * from both.
 */
package com.syvitia.sdk.promotion.model;

import java.text.NumberFormat;

public class IGGPromotionReward {

	private int		pointsAwarded;
	private String	rewardName;

	public String getFormattedPointsAwarded() {
		return NumberFormat.getNumberInstance().format(pointsAwarded);
	}

	/**
	 * Points are formatted with the default locale's grouping, e.g. 1500 points named "Gems" gives
	 * "1,500 Gems" under an English locale.
	 */
	public String getRewardDisplay() {
		return String.format("%s %s", getFormattedPointsAwarded(), getRewardName());
	}

	public int getPointsAwarded() {
		return pointsAwarded;
	}

	public void setPointsAwarded(final int pointsAwarded) {
		this.pointsAwarded = pointsAwarded;
	}

	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(final String rewardName) {
		this.rewardName = rewardName;
	}
}
