package welroren.secsignersigg;

/**
 * A rectangle given by its origin and size.
 */
public class Size {

	public int x;
	public int y;
	public int width;
	public int height;

	public Size(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
