/*
 * Declares an empty package-private class with no fields or methods.
 */
package cyviro.adapters;

class ViewHolderTest1 {
}
