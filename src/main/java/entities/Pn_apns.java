/*
 * Holds one Aps value, null until set, with a getter and setter.
 */
package entities;

public class Pn_apns {
	 private Aps aps;

	public Aps getAps() {
		return aps;
	}

	public void setAps(Aps aps) {
		this.aps = aps;
	}
	 
}
