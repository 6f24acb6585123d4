// Stand-in for Branch deep links: no session to close.
package io.branch.referral;

import android.content.Context;

public class Branch {
    private static final Branch INSTANCE = new Branch();

    public static Branch getInstance(Context context) { return INSTANCE; }

    public void closeSession() { }
}
