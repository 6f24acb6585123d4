/*
 * A Contact with no extra fields, kept in its own ORMLite table.
 */
package entities;

public class ContactLocal extends Contact {

	private static final long serialVersionUID = 1L;



}
