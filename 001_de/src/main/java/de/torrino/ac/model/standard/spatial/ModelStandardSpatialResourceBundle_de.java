package de.torrino.ac.model.standard.spatial;

import java.util.ListResourceBundle;

/**
 * The german resource bundle for the standard spatial model.
 */
public class ModelStandardSpatialResourceBundle_de extends ListResourceBundle {

  /**
   * Same key as the default bundle; the German text must keep both placeholders %0 and %1.
   */
  private static final Object[][] contents = {
	  {"warn!XRefUnsupported", "Der BLOCK '%0', der die externe Datei '%1' referenziert, wird nicht konvertiert!"},
  };

  @Override
  public Object[][] getContents()
  {
    return contents;
  }
}
