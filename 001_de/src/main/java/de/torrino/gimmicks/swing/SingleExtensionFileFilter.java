package de.torrino.gimmicks.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import de.torrino.i18n.I18n;

/**
 * {@link javax.swing.filechooser.FileFilter} supporting a certain extension.
 */
public class SingleExtensionFileFilter extends FileFilter
{
    private final String extension;
    private final String description;
    private       boolean acceptDirectories = true;

    static { I18n.addResourceBundle("de.torrino.gimmicks.swing.GimmicksSwingResourceBundle"); }

    /**
     * Creates a new filter.
     *
     * @param ext an extension (with or without dot)
     */
    public SingleExtensionFileFilter(final String ext)
    {
      String ext_tmp = ext;
      // ext must be non-null, since startsWith is called on it.
      if (!ext.startsWith(".")) ext_tmp = "." + ext;
      // Stored upper-cased with a leading dot, so "txt" and ".Txt" both become ".TXT" and matching
      // ignores case.
      extension = ext_tmp.toUpperCase();
      // substring(1) drops the dot, so ".TXT" gives "TXT" for the description.
      description = I18n.format("nmFileFilter", extension.substring(1));
    }

  /**
   * Same extension normalisation as above, but the description is used as given, without a
   * resource lookup.
   */
  public SingleExtensionFileFilter(final String ext, final String description)
  {
    String ext_tmp = ext;
    if (!ext.startsWith(".")) ext_tmp = "." + ext;
    extension = ext_tmp.toUpperCase();
    this.description = description;
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription()
  {
    return description;
  }

  /** {@inheritDoc} */
  @Override
  public boolean accept(final File file)
  {
    if (file.isDirectory())
    {
      return acceptDirectories;
    }
    // Both sides are upper-cased, so "Notes.txt" matches ".TXT". Directories are decided above, so
    // the chooser can still navigate.
    return file.getName().toUpperCase().endsWith(extension);
  }

  /**
   * Make shure the extension of the file is the one we work with if the file does not exist.
   */
  public String getPathWithExtension(final File file)
  {
    String path = file.getPath();
    // An existing file keeps its name even with another extension. Only a new path without the
    // extension gets it appended in lower case, e.g. "out" becomes "out.txt".
    if (!file.exists() && !path.toUpperCase().endsWith(extension))
    {
      path += extension.toLowerCase();
    }
    return path;
  }

  /**
   * Make shure the extension of the file is the one we work with if the file does not exist.
   */
  public File getFileWithExtension(final File file)
  {
    String path = file.getPath();
    // Same rule as getPathWithExtension; an unchanged path returns the same File object.
    if (!file.exists() && !path.toUpperCase().endsWith(extension))
    {
      return new File(path + extension.toLowerCase());
    }
    return file;
  }

}
