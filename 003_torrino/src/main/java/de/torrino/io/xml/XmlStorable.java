package de.torrino.io.xml;

import de.torrino.annotation.NotNull;

/**
 * Something which can store itself as XML.
 */
@FunctionalInterface
public interface XmlStorable {
  /**
   * Write this object as an XML element.
   * @param writer the writer to write to
   */
  void storeXml(@NotNull SimpleXmlWriter writer);
}
