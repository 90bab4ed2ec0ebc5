package welroren.secsignersigg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Image conversions for the signature appearance (javax.imageio).
 */
final class ImageCodec {

	private ImageCodec() {
	}

	/**
	 * Reads the image size without decoding the pixels.
	 * @return The size or <code>null</code> if the data is no readable image.
	 */
	static ImageSize readImageSize(byte[] data) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) return null;
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new ImageSize(reader.getWidth(0), reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Makes the pixels of the key colour transparent.
	 * @param keyColor The key colour (RGB, 0..1); <code>null</code> means white.
	 * @return PNG data with alpha, or the given array itself if the image has alpha already.
	 * @throws ParseException The data is no readable image.
	 */
	static byte[] convertForTransparency(byte[] data, float[] keyColor) throws ParseException {
		BufferedImage image = decode(data);
		if (image.getColorModel().hasAlpha()) return data;
		int key = keyColor == null ? 0xFFFFFF : new Color(keyColor[0], keyColor[1], keyColor[2]).getRGB() & 0xFFFFFF;
		BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y) & 0xFFFFFF;
				out.setRGB(x, y, rgb == key ? rgb : 0xFF000000 | rgb);
			}
		}
		return encode(out, "png");
	}

	/**
	 * JPEG data for a DCTDecode image: JPEG input passes through, other images are flattened onto the background.
	 * @param background Background colour (RGB, 0..1); <code>null</code> means white.
	 * @throws ParseException The data is no readable image.
	 */
	static byte[] prepareJpeg(byte[] data, float[] background) throws ParseException {
		if (ImageFormat.detect(data) == ImageFormat.JPEG) return data;
		BufferedImage image = decode(data);
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(background == null ? Color.WHITE : new Color(background[0], background[1], background[2]));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return encode(rgb, "jpg");
	}

	/**
	 * The PDF colour space of a JPEG, from the component count of its SOF marker.
	 * @return "/DeviceGray", "/DeviceRGB" or "/DeviceCMYK".
	 */
	static String getColorSpaceName(byte[] jpeg) {
		int i = 2;
		while (i + 9 < jpeg.length && (jpeg[i] & 0xff) == 0xFF) {
			int marker = jpeg[i + 1] & 0xff;
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
				int components = jpeg[i + 9] & 0xff;
				return components == 1 ? "/DeviceGray" : components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
			}
			i += 2 + ArrayUtil.readInt(jpeg, i + 2, 2);
		}
		return "/DeviceRGB";
	}

	private static BufferedImage decode(byte[] data) throws ParseException {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) return image;
		} catch (IOException e) {
			throw new ParseException("Cannot read the image for the signature appearance: " + e.getMessage(), 0);
		}
		throw new ParseException("Cannot read the image for the signature appearance.", 0);
	}

	private static byte[] encode(BufferedImage image, String format) throws ParseException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(image, format, out)) throw new ParseException("No image writer for " + format, 0);
		} catch (IOException e) {
			throw new ParseException("Cannot write the image for the signature appearance: " + e.getMessage(), 0);
		}
		return out.toByteArray();
	}
}
