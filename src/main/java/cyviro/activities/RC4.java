package cyviro.activities;

import java.io.UnsupportedEncodingException;

/**
 * The RC4 stream cipher; make() encrypts or decrypts, each call from the start of the key stream.
 */
public class RC4 {

	private final int[] mState = new int[256];

	public RC4(String key) throws UnsupportedEncodingException {
		byte[] k = key.getBytes("UTF-8");
		for (int i = 0; i < 256; i++)
			mState[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + mState[i] + (k[i % k.length] & 0xff)) & 0xff;
			swap(mState, i, j);
		}
	}

	public byte[] make(byte[] data) {
		int[] s = mState.clone();
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			swap(s, i, j);
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	private static void swap(int[] s, int i, int j) {
		int t = s[i];
		s[i] = s[j];
		s[j] = t;
	}
}
