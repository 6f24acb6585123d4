/*
 * Loads the native library once, when the class is first initialized, and exposes static native
 * methods that each return a String from it.
 */
package com.dalvelix.cyviro;

public class JNI {
	static {
		// A missing library fails class initialization with UnsatisfiedLinkError.
		System.loadLibrary("com_dalvelix_cyviro_JNI");
	}

	public static native String stringFromJNI();

	public static native String stringFromJNIP();

	public static native String stringFromJNI1001();
	public static native String stringFromJNI1010();
	public static native String stringFromJNI001();
	public static native String stringFromJNI010();

	public static native String unimplementedStringFromJNI();
	public static native String unimplementedStringFromJNIP();
	public static native String unimplementedStringFromJNI001();
	public static native String unimplementedStringFromJNI010();

}
