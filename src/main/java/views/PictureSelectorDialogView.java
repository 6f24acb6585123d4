/*
 * Declares a public class with no members.
 */
package views;

public class PictureSelectorDialogView {

}
