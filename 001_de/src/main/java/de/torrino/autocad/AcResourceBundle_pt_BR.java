/*
 * Supplies Brazilian Portuguese texts for only four keys. Lookups of any other key fall back
 * through the parent bundles to AcResourceBundle.
 */
package de.torrino.autocad;

import java.util.ListResourceBundle;

/**
 * The autocad language resource-bundle (BRAZIL).
 */
public class AcResourceBundle_pt_BR extends ListResourceBundle {

  private static final Object[][] contents = {
      {"msgReadDuration", "Carregamento levou %0 ms."},
      {"msgConvDuration", "Convers\u00e3o levou %0 ms."},
      {"msgStartingConv", "Convers\u00e3o come\u00e7ando no modelo interno"},
      {"msgFinishedConv", "Convers\u00e3o terminou prosperamente."}
  };

  @Override
  public Object[][] getContents() {
    return contents;
  }
}
