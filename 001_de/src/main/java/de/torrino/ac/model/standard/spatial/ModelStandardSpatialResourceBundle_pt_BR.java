package de.torrino.ac.model.standard.spatial;

import java.util.ListResourceBundle;

/**
 * The brazilian portuguese resource bundle for the standard spatial model.
 */
public class ModelStandardSpatialResourceBundle_pt_BR extends ListResourceBundle {

  /**
   * Same key as the default bundle; the translation must keep the placeholders %0 and %1.
   */
  private static final Object[][] contents = {
	  {"warn!XRefUnsupported", "BLOCO ' %0 ' referenciando arquivo externo ' %1 ' n\u00e3o \u00e9 convertido!"},
  };

  @Override
  public Object[][] getContents()
  {
    return contents;
  }
}
