/*
 * Callback contract for an object that hands back a Contact entity.
 */
package interfaces;

import entities.Contact;

public interface ContactProvider {

    public Contact getContact();

}
