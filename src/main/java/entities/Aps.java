package entities;

/**
 * The "aps" part of an iOS push payload (Pn_apns).
 */
public class Aps {

	private String alert;
	private int badge;
	private String sound;
}
