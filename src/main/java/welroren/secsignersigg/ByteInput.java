package welroren.secsignersigg;

/**
 * A read cursor over a range of a byte array. The range is clamped to the array.
 */
class ByteInput {

	private final byte[] data;
	private final int end;
	private int pos;

	ByteInput(byte[] data, int offset, int length) {
		this.data = data;
		this.pos = Math.max(0, Math.min(offset, data.length));
		this.end = (int) Math.max(pos, Math.min((long) offset + length, data.length));
	}

	/** @return The next byte (0..255) or -1 at the end. */
	int read() {
		return pos < end ? data[pos++] & 0xFF : -1;
	}

	/** @return The next byte (0..255) without moving, or -1 at the end. */
	int peek() {
		return pos < end ? data[pos] & 0xFF : -1;
	}

	int getPosition() {
		return pos;
	}

	void setPosition(int position) {
		pos = Math.max(0, Math.min(position, end));
	}

	int getEnd() {
		return end;
	}

	byte[] getData() {
		return data;
	}
}
