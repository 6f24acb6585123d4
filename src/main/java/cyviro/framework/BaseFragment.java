/*
 * Gives fragments one progress dialog, built from getActivity() the first time any of the three
 * helpers runs and then reused, which outside touches do not cancel.
 */
package cyviro.framework;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * Progress Dialog
     */
    protected ProgressDialog mPDialog;

    private void createDialog() {
        mPDialog = new ProgressDialog(getActivity());
        mPDialog.setMessage("Please Wait...");
        mPDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the loading screen.
     */
    protected void showDialog() {
        if (mPDialog == null) {
            createDialog();
        }

        // If the dialog is already up, its message is left unchanged: calling showDialogAdding
        // during "Please Wait..." keeps that text.
        if (!mPDialog.isShowing()) {
            mPDialog.setMessage("Please Wait...");
            mPDialog.show();
        }
    }


    protected void showDialogAdding() {
        if (mPDialog == null) {
            createDialog();
        }

        if (!mPDialog.isShowing()) {
            mPDialog.setMessage("Adding the contact");
            mPDialog.show();
        }
    }

    /**
     * Hides the loading screen.
     */
    protected void dismissDialog() {
        if (mPDialog == null) {
            createDialog();
        }
        if (mPDialog.isShowing()) {
            mPDialog.dismiss();
        }
    }


}
