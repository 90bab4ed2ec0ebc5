/*
 * Classifies image bytes as JPEG or PNG by their leading signature, and returns UNKNOWN for
 * anything else.
 */
package welroren.secsignersigg;

/**
 * Image format detection by magic bytes.
 */
final class ImageFormat {

	static final int UNKNOWN = 0;
	static final int JPEG = 1;
	static final int PNG = 3;

	private ImageFormat() {
	}

	static int detect(byte[] data) {
		// Input shorter than four bytes is UNKNOWN, even if it starts with a valid two-byte JPEG
		// marker.
		if (data == null || data.length < 4) return UNKNOWN;
		if ((data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) return JPEG;
		if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') return PNG;
		return UNKNOWN;
	}
}
