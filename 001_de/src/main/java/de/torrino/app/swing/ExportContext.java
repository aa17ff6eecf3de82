package de.torrino.app.swing;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import unnamed.FilePreference;

/**
 * The additional information needed for saving images.
 */
public interface ExportContext
{
	/**
	 * Saves a file.
	 * @param file_path the file to save to.
	 * @param file_format the target (image) format
	 */
	public void saveFile(String file_path, String file_format) throws IOException;

	/**
	 * Returns the start directory.
	 * @return the start directory.
	 */
	public File getStartDirectory();

	/**
	 * Returns the last used directory or <code>null</code> if none yet.
	 * @return the last used directory.
	 */
	public FilePreference getLastDirectory();

	/**
	 * Returns the current frame.
	 * @return the frame or <code>null</code>.
	 */
	public Frame getFrame();

}
