/*
 * Partial DocumentLoader that turns a resource location into a stream load by opening the location
 * and passing no host document.
 */
package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;
import de.torrino.util.io.ReadException;

import java.io.IOException;

import unnamed.ResourceLocation;

public abstract class BaseLoader implements DocumentLoader {
  public Document load(ResourceLocation s, LoadContext parameters, Messages log, DocumentSource source)
      throws AppException, ReadException, IOException {
    return load(s.openStream(), s, parameters, log, source, null);
  }
}
