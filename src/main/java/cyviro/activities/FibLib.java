package cyviro.activities;

public class FibLib {

	static {
		System.loadLibrary("com_testing_ndk_FibLib");
	}
	/*
	 * Loads the compiled JNI library that provides the native methods below
	 */

	// Native method declaration
	public static native long fibNR(long n); // recursive

	public static native long fibNI(long n); // iterative

	/**
	 * For n <= 0 this returns 0, and for n = 1 it returns 1. The number of calls grows
	 * exponentially with n.
	 */
	public static long fibJR(long n) { // recursive
		if (n > 0) {
			return (n == 1) ? 1 : fibJR(n - 1) + fibJR(n - 2);
		} else {
			return 0;
		}
	}

	/**
	 * Worked values: n=0 gives 0, n=1 gives 1, n=2 gives 1, n=4 gives 3.
	 */
	public static long fibJI(long n) { // iterative
		long f1 = 0, f2 = 1; 
		for (long i = 0; i < n; ++i) {
			long sum = f1 + f2;
			f2 = f1; 
			f1 = sum; 
		}
		return f1;
	}
}
