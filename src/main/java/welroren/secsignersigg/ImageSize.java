package welroren.secsignersigg;

/**
 * Width and height of an image in pixels.
 */
class ImageSize {

	public int width;
	public int height;

	ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
