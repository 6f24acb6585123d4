package helper;

import com.parse.ParseObject;

/**
 * One row of a checkable list of Parse items (risks, disasters): its title, id, object and check.
 */
public class RiskUtil {

	private String title;
	private String objectId;
	private boolean selected;
	private ParseObject object;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ParseObject getObject() {
		return object;
	}

	public void setObject(ParseObject object) {
		this.object = object;
	}
}
