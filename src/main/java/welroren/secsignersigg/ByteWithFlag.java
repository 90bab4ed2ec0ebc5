package welroren.secsignersigg;

/**
 * Keeps a byte array and a corresponding flag.
 */
class ByteWithFlag {
	
	byte[] bytes;
	boolean flag;

	ByteWithFlag(byte[] bytes, boolean flag) {
		// Keeps the given array itself, not a copy.
		this.bytes = bytes;
		this.flag = flag;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean getFlag() {
		return flag;
	}
}
