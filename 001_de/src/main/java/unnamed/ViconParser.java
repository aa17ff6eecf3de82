package unnamed;

import de.torrino.vic.VectorImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the viewer's vector icons ({@code .vic}).
 * <p>
 * The icon images are not in the repository: each {@code .vic} resource is a blank placeholder
 * that holds only the icon's virtual width and height, as two numbers separated by white space.
 * The image read from it has that size and draws nothing.
 */
final class ViconParser {

	/**
	 * Static helper only; never instantiated.
	 */
	private ViconParser() {
	}

	/**
	 * Reads a vector icon.
	 * @param is stream of the icon resource
	 * @return the icon's image
	 * @throws IOException if the stream can't be read or holds no valid size
	 */
	static VectorImage parse(final InputStream is) throws IOException {
		// Trimmed first, so leading space gives no empty first token; empty input still splits to
		// one empty token and fails the check below.
		final String[] size = new String(is.readAllBytes(), StandardCharsets.US_ASCII).trim().split("\\s+");
		if (size.length != 2) {
			throw new IOException("Icon size expected, found: " + String.join(" ", size));
		}
		try {
			// Unparsable numbers raise NumberFormatException, an IllegalArgumentException, and are
			// rethrown as IOException.
			return new VectorImage(Double.parseDouble(size[0]), Double.parseDouble(size[1]));
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid icon size: " + String.join(" ", size), e);
		}
	}
}
