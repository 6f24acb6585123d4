package entities;

/**
 * A user's name and picture url, kept by Prefs as Gson text.
 */
public class UserNamePic {

	private String name;
	private String pic;
}
