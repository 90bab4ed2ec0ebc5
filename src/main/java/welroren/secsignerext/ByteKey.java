package welroren.secsignerext;

import java.util.Arrays;

/**
 * A byte array as a key of hash sets and sorted maps: equality, hash code and order by content.
 */
public class ByteKey implements Comparable<ByteKey> {

	private final byte[] bytes;

	public ByteKey(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ByteKey && Arrays.equals(bytes, ((ByteKey) obj).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public int compareTo(ByteKey other) {
		return Arrays.compareUnsigned(bytes, other.bytes);
	}
}
