package helper;

import entities.Contact;

import java.util.Comparator;

/**
 * Orders contacts by first name, or by connection status when built with false.
 */
public class ContactComparator implements Comparator<Contact> {

    private boolean mIsName = true;

    public ContactComparator() {}
    
    public ContactComparator(boolean isName) {
        mIsName = isName;
    }

    @Override
    public int compare(Contact lhs, Contact rhs) {
        if (mIsName) {
            // Uses String.compareTo, so the order is case-sensitive and uppercase letters sort
            // before lowercase.
            return lhs.getFirstName().compareTo(rhs.getFirstName());
        } else {
        	// Connected contacts sort first. For example, lhs unconnected and rhs connected
        	// returns 1, which moves rhs ahead. Two contacts with the same status compare as
        	// equal.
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
