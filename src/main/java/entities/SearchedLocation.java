package entities;

/**
 * One Places autocomplete prediction: its text and place id.
 */
public class SearchedLocation {

	private String description;
	private String placeId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
}
