package helper;

import entities.Contact;

import java.util.Comparator;

/**
 * Orders contacts by first name by default. With false, it puts connected contacts ahead of
 * unconnected ones.
 */
public class ContactPhoneComparator implements Comparator<Contact> {

    private boolean mIsName = true;

    public ContactPhoneComparator() {}
    
    public ContactPhoneComparator(boolean isName) {
        mIsName = isName;
    }

    
    @Override
    public int compare(Contact lhs, Contact rhs) {
    	
        if (mIsName) {
            // A plain String.compareTo, so "Zoe" sorts before "adam".
            return lhs.getFirstName().compareTo(rhs.getFirstName());
        } else {
        	// For example, rhs connected and lhs not gives 1, which places rhs earlier. Matching
        	// statuses give 0, so a stable sort keeps their existing order.
        	if(rhs.isConnected() && !lhs.isConnected()){
        		return 1;
        	} else if(!rhs.isConnected() && lhs.isConnected()){
        		return -1;
        	} else {
        		return 0;
        	}
        }
    
    }

}
