package com.inet.syb;

/**
 * Holds a byte array.
 */
class ByteHolder {
	byte[] data;
	/**
	 * @param data the bytes to hold
	 */
	ByteHolder(byte[] data) {
		// The array is stored as passed, not copied.
		this.data = data;
	}
}
