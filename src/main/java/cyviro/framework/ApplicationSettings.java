/*
 * Holds the global enableLogs switch, which starts out on.
 */
package cyviro.framework;

public class ApplicationSettings {
	public static boolean enableLogs = true;
}
