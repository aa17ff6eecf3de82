package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;
import de.torrino.util.io.ReadException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ResourceFactory;
import unnamed.ResourceLocation;

/**
 * Two load overloads exist: by path, or by an opened stream plus its location. BaseLoader passes
 * null for host.
 */
public interface DocumentLoader {
	/**
	 * Loads a drawing.
	 *
	 * @param physicalPath The path of the drawing to load
	 * @param parameters   The loading context
	 * @param log          The log for further reporting
	 * @param access       The document source
	 * @param host         The hosting document
	 * @return The loaded document
	 */
	Document load(
			String physicalPath,
			LoadContext parameters,
			Messages log,
			DocumentSource access,
			Document host)
			throws ReadException, AppException, IOException;

	/**
	 * Loads a drawing.
	 *
	 * @param source       The input stream to read from
	 * @param physicalPath The location of the drawing to load
	 * @param parameters   The loading context
	 * @param log          The log for further reporting
	 * @param access       The document source
	 * @param host         The hosting document
	 * @return The loaded document
	 */
	Document load(
			InputStream source,
			ResourceLocation physicalPath,
			LoadContext parameters,
			Messages log,
			DocumentSource access,
			Document host)
			throws ReadException, AppException, IOException;

	/**
	 * The path variant gets a ResourceFactory to resolve the image.
	 */
	BufferedImage loadImage(String physicalPath, ResourceFactory provider) throws ReadException, IOException;

	/**
	 * Reads an image from a stream that is already open. Unlike the path variant, it gets no
	 * ResourceFactory to resolve anything with.
	 */
	BufferedImage loadImage(InputStream is) throws ReadException, IOException;
}
