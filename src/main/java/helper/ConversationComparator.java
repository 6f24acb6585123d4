package helper;

import entities.Conversation;

import java.util.Comparator;

/**
 * Sorts conversations by last message date in ascending order, oldest first.
 */
public class ConversationComparator implements Comparator<Conversation> {

    @Override
    public int compare(Conversation lhs, Conversation rhs) {
    	try{
        return lhs.getLastMessageDate().compareTo(rhs.getLastMessageDate());    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return 0;
    	
    }

}
