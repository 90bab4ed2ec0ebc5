package welroren.secsignersigg;

/**
 * One cross-reference entry: a byte offset, a free object, or an object inside an object stream.
 */
class XrefEntry {

	private final int offset;
	private final boolean free;
	private final int streamObjNum;
	private final int indexInStream;

	XrefEntry(int offset) {
		this(offset, false);
	}

	XrefEntry(int offset, boolean free) {
		this.offset = offset;
		this.free = free;
		this.streamObjNum = -1;
		this.indexInStream = -1;
	}

	/** An object stored in an object stream. */
	XrefEntry(int streamObjNum, int indexInStream) {
		this.offset = -1;
		this.free = false;
		this.streamObjNum = streamObjNum;
		this.indexInStream = indexInStream;
	}

	boolean isCompressed() {
		return streamObjNum >= 0;
	}

	boolean isFree() {
		return free;
	}

	int getOffset() {
		return offset;
	}

	int getStreamObjectNumber() {
		return streamObjNum;
	}

	int getIndexInStream() {
		return indexInStream;
	}
}
