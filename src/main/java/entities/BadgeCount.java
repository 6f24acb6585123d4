/*
 * Pairs a MainLandingActivity.Badge, CHAT until set, with an int counter; neither setter checks
 * its value, so null badges or negative counts pass.
 */
package entities;

import cyviro.activities.MainLandingActivity;

public class BadgeCount {

	private MainLandingActivity.Badge badge = MainLandingActivity.Badge.CHAT;
	private int counter;
	
	public MainLandingActivity.Badge getBadge() {
		return badge;
	}
	public void setBadge(MainLandingActivity.Badge badge) {
		this.badge = badge;
	}
	public int getCounter() {
		return counter;
	}
	public void setCounter(int count) {
		this.counter = count;
	}

}
