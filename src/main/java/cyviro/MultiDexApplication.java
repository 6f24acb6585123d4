/*
 * An empty Application subclass that adds nothing to the platform's base class.
 */
package cyviro;

import android.app.Application;

public class MultiDexApplication extends Application {
}
