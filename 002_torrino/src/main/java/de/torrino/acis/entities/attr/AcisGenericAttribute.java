/*
 * Base for generic attributes whose tag is the fixed TAG_NAME, returned for every file format
 * version. The named subclasses here override getTag with their own names built on it.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * An unspecified generic attribute.
 */
public abstract class AcisGenericAttribute extends AcisAttribute {
  /** The tag name */
  public static final String TAG_NAME = combineClass("gen", "attrib");

  protected AcisGenericAttribute(@NotNull AcisFile owner) {
    super(owner);
  }

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }
}
