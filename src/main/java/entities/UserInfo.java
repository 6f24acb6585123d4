package entities;

/**
 * A network user's name and mobile number, as NetworkAdapter shows them; not stored.
 */
public class UserInfo {

	private String firstName;
	private String lastName;
	private String mobileNumber;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}
}
