/*
 * A Contact with no extra fields, stored in a table separate from ContactLocal.
 */
package entities;

public class ContactPhoneBook extends Contact {

	private static final long serialVersionUID = 1L;


}
