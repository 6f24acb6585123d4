package helper;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Makes a serializable snapshot of a Parse object so it can be passed where Serializable is
 * required. Values live in a HashMap. The typed getters return fixed defaults for absent keys.
 */
public class ParseProxyObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, Object> values = new HashMap<String, Object>();
	
	// Copies only simple values; nested users are wrapped, other types are skipped.
	public ParseProxyObject(ParseObject object) {
		for (String key : object.keySet()) {
			Class classType = object.get(key).getClass();
			// Matches on the exact runtime class. For example, a Long or Double value fails every
			// test and is dropped.
			if (classType == byte[].class || classType == String.class || classType == Integer.class || classType == Boolean.class) {
				values.put(key, object.get(key));
			}
			else if (classType == ParseUser.class) {
				// Recurses into the user so its simple fields are copied the same way.
				ParseProxyObject parseUserObject = new ParseProxyObject((ParseObject)object.get(key));
				values.put(key,parseUserObject);
			}
		}
	}
	
	public HashMap<String, Object> getValues() {
		return values;
	}
	
	public void setValues(HashMap<String, Object> values) {
		this.values = values;
	}
	
	public String getString(String key) {
		// An absent key returns "". A present key holding another type throws ClassCastException.
		return has(key)?(String)values.get(key):"";
	}
	
	public int getInt(String key) {
		// Returns 0 when the key is absent. That is indistinguishable from a stored 0 unless has
		// is checked.
		return has(key)?(Integer)values.get(key):0;
	}
	
	public Boolean getBoolean(String key) {
		return has(key)?(Boolean)values.get(key):false;
	}
	
	public byte[] getBytes(String key) {
		// Returns a new empty array for absent keys, never null.
		return has(key)?(byte[])values.get(key):new byte[0];
	}
	
	public ParseProxyObject getParseUser(String key){
		// Returns null for absent keys, unlike the other getters.
		return has(key)?(ParseProxyObject)values.get(key):null;
	}
	
	public Boolean has(String key) {
		return values.containsKey(key);
	}

}
