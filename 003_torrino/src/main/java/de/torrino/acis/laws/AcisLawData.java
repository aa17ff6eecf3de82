/*
 * Base of the law data items and the place where they are dispatched for reading and writing. Each
 * item is stored as its tag string followed by the fields its subclass handles. read picks the
 * subclass by tag and lets it fill itself in, and write reverses this order.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.SatFormatException;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function0;

import java.util.HashMap;
import java.util.Map;

public abstract class AcisLawData implements AcisTaggedObject, AcisSubObject {
  /**
   * Maps the EDGE, SURF and TRANS tags to constructors; it is filled on the first read, under a
   * lock on the map itself.
   */
  private static final Map<String, Function0<? extends AcisLawData>> LAW_DATA_CREATOR_BY_NAME = new HashMap<>();

  @NotNull
  public static AcisLawData read(@NotNull AcisReader r) throws AcisException {
    String type = r.readString();
    Function0<? extends AcisLawData> creator;
    synchronized (LAW_DATA_CREATOR_BY_NAME) {
      if (LAW_DATA_CREATOR_BY_NAME.isEmpty()) {
        LAW_DATA_CREATOR_BY_NAME.put(EdgeLawData.TAG_NAME, EdgeLawData::new);
        LAW_DATA_CREATOR_BY_NAME.put(SurfaceLawData.TAG_NAME, SurfaceLawData::new);
        LAW_DATA_CREATOR_BY_NAME.put(TransformLawData.TAG_NAME, TransformLawData::new);
      }
      creator = LAW_DATA_CREATOR_BY_NAME.get(type);
    }
    // An unknown tag fails as a format error that names the tag, before any field is read.
    if (creator == null) throw new SatFormatException(String.format("Undefined law data type %s!", type));
    AcisLawData result = creator.apply();
    // The subclass reads the fields that follow the tag in its own fixed order.
    result.readDataFrom(r);
    return result;
  }

  public static void write(@NotNull AcisWriter w, @NotNull AcisLawData lawData) throws AcisException {
    // The tag is requested with the writer's file format version, though the EDGE, SURF and TRANS
    // items return a fixed tag.
    w.writeString(lawData.getTag(w.getFileFormatVersion()));
    lawData.writeDataTo(w);
  }
}
