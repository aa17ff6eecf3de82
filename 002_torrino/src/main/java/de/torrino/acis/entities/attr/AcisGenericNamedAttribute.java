/*
 * Models a generic named attribute: a name plus four policy values (split, merge, transform and
 * copy), each an enum that maps to and from a fixed text. Reading and writing go through the
 * parent first, then the split, merge and transform actions. The copy action follows only when the
 * file format version reaches GA_COPY_ACITON_VERSION, and the name comes last; the read and write
 * order must match. Typed subclasses append their own value after this data by calling these
 * methods first. Property dumps apply the same version rule to the copy action.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link AcisGenericAttribute generic ACIS attribute} with a name.
 * This is the base class for other generic named attributes.
 */
public class AcisGenericNamedAttribute extends AcisGenericAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("name_attrib", AcisGenericAttribute.TAG_NAME);

  /**
   * Each constant carries the text written to the file. fromRepresentation looks that text up in a
   * map built once from all constants, while fromInternal looks up by ordinal, so reordering the
   * constants changes which ordinal maps to which action.
   */
  public enum SplitAction implements Representable {
    Loose("lose"),
    Keep("keep"),
    Copy("copy"),
    Custom("custom");

    @NotNull
    private final String representation;

    SplitAction(@NotNull String representation) {
      this.representation = representation;
    }

    /**
     * The result is marked nullable, so callers must allow for no result; the overload that takes
     * a default always returns a non-null action.
     */
    @Nullable
    public static SplitAction fromInternal(int i) {
      return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @Nullable
    public static SplitAction fromRepresentation(@NotNull String representation) {
      // HashMap.get returns null for a string that no constant uses, for example an unknown token
      // read from a file.
      return VALUES_BY_REPRESENTATION.get(representation);
    }

    @NotNull
    public static SplitAction fromInternal(int i, @NotNull SplitAction defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }

    @NotNull
    public static SplitAction fromRepresentation(@NotNull String representation, @NotNull SplitAction defaultValue) {
      // Falls back to defaultValue when the lookup finds nothing; for example,
      // fromRepresentation("none", Keep) yields Keep.
      return Types.notNull(fromRepresentation(representation), defaultValue);
    }

    @Override
    @NotNull
    public String getRepresentation(int fileFormatVersion) {
      // The file format version is ignored, so every version writes the same text.
      return representation;
    }

    /**
     * Holds one copy of values() so that ordinal lookups don't build a new array on each call.
     */
    private static final SplitAction[] VALUES = SplitAction.values();
    private static final Map<String, SplitAction> VALUES_BY_REPRESENTATION = new HashMap<>();

    static {
      // The map is filled in a static block because an enum constructor cannot use these static
      // fields, which are set only after all constants exist. The representations are distinct, so
      // no entry overwrites another.
      for (SplitAction action : VALUES) {
        VALUES_BY_REPRESENTATION.put(action.representation, action);
      }
    }
  }

  /**
   * Follows the same pattern as SplitAction with six actions; each text is distinct, so the map
   * holds six entries.
   */
  public enum MergeAction implements Representable {
    Loose("lose"),
    KeepKept("keep_kept"),
    KeepLost("keep_lost"),
    KeepOne("keep_one"),
    KeepAll("keep_all"),
    Custom("custom");

    @NotNull
    private final String representation;

    MergeAction(@NotNull String representation) {
      this.representation = representation;
    }

    @Nullable
    public static MergeAction fromInternal(int i) {
      return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @Nullable
    public static MergeAction fromRepresentation(@NotNull String representation) {
      return VALUES_BY_REPRESENTATION.get(representation);
    }

    @NotNull
    public static MergeAction fromInternal(int i, @NotNull MergeAction defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }

    @NotNull
    public static MergeAction fromRepresentation(@NotNull String representation, @NotNull MergeAction defaultValue) {
      return Types.notNull(fromRepresentation(representation), defaultValue);
    }

    @Override
    @NotNull
    public String getRepresentation(int fileFormatVersion) {
      return representation;
    }

    private static final MergeAction[] VALUES = MergeAction.values();
    private static final Map<String, MergeAction> VALUES_BY_REPRESENTATION = new HashMap<>();

    static {
      for (MergeAction action : VALUES) {
        VALUES_BY_REPRESENTATION.put(action.representation, action);
      }
    }
  }

  /**
   * Follows the same pattern, but the text differs from the constant name: Keep is written as
   * "ignore" and Copy as "apply". Code that matches on text must therefore use the representation,
   * not the name.
   */
  public enum TransformAction implements Representable {
    Loose("lose"),
    Keep("ignore"),
    Copy("apply"),
    Custom("custom");

    @NotNull
    private final String representation;

    TransformAction(@NotNull String representation) {
      this.representation = representation;
    }

    @Nullable
    public static TransformAction fromInternal(int i) {
      return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @Nullable
    public static TransformAction fromRepresentation(@NotNull String representation) {
      return VALUES_BY_REPRESENTATION.get(representation);
    }

    @NotNull
    public static TransformAction fromInternal(int i, @NotNull TransformAction defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }

    @NotNull
    public static TransformAction fromRepresentation(@NotNull String representation, @NotNull TransformAction defaultValue) {
      return Types.notNull(fromRepresentation(representation), defaultValue);
    }

    @Override
    @NotNull
    public String getRepresentation(int fileFormatVersion) {
      return representation;
    }

    private static final TransformAction[] VALUES = TransformAction.values();
    private static final Map<String, TransformAction> VALUES_BY_REPRESENTATION = new HashMap<>();

    static {
      for (TransformAction action : VALUES) {
        VALUES_BY_REPRESENTATION.put(action.representation, action);
      }
    }
  }

  /**
   * Follows the same pattern and texts as SplitAction; this action is only read and written for
   * file format versions at or above GA_COPY_ACITON_VERSION.
   */
  public enum CopyAction implements Representable {
    Loose("lose"),
    Keep("keep"),
    Copy("copy"),
    Custom("custom");

    @NotNull
    private final String representation;

    CopyAction(@NotNull String representation) {
      this.representation = representation;
    }

    @Nullable
    public static CopyAction fromInternal(int i) {
      return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @Nullable
    public static CopyAction fromRepresentation(@NotNull String representation) {
      return VALUES_BY_REPRESENTATION.get(representation);
    }

    @NotNull
    public static CopyAction fromInternal(int i, @NotNull CopyAction defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }

    @NotNull
    public static CopyAction fromRepresentation(@NotNull String representation, @NotNull CopyAction defaultValue) {
      return Types.notNull(fromRepresentation(representation), defaultValue);
    }

    @Override
    @NotNull
    public String getRepresentation(int fileFormatVersion) {
      return representation;
    }

    private static final CopyAction[] VALUES = CopyAction.values();
    private static final Map<String, CopyAction> VALUES_BY_REPRESENTATION = new HashMap<>();

    static {
      for (CopyAction action : VALUES) {
        VALUES_BY_REPRESENTATION.put(action.representation, action);
      }
    }
  }

  // Properties:
  @NotNull
  private SplitAction     splitAction     = SplitAction.Loose;
  @NotNull
  private MergeAction     mergeAction     = MergeAction.Loose;
  @NotNull
  private TransformAction transformAction = TransformAction.Loose;
  /**
   * Stays Loose when an older file is read, since readOwnDataFrom sets it only for newer versions,
   * and it is then also left out when writing older versions.
   */
  @NotNull
  private CopyAction      copyAction      = CopyAction.Loose;

  /**
   * Empty until read, and written last, after all the actions.
   */
  @NotNull
  private String name = "";

  public AcisGenericNamedAttribute(@NotNull AcisFile file) {
    super(file);
  }

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  @Override
  protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readOwnDataFrom(reader);

    // Each action is read as an enum through its text lookup, and the order split, merge,
    // transform must match writeOwnDataTo.
    splitAction = reader.readEnum(SplitAction.class, SplitAction::fromRepresentation);
    mergeAction = reader.readEnum(MergeAction.class, MergeAction::fromRepresentation);
    transformAction = reader.readEnum(TransformAction.class, TransformAction::fromRepresentation);
    // Older formats have no copy action in the stream, so reading one there would consume the data
    // meant for the name.
    if (reader.getFileFormatVersion() >= GA_COPY_ACITON_VERSION) {
      copyAction = reader.readEnum(CopyAction.class, CopyAction::fromRepresentation);
    }
    name = reader.readString();
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeEnum(splitAction);
    writer.writeEnum(mergeAction);
    writer.writeEnum(transformAction);
    // Mirrors the version check on the read side, so data written for an older version can be read
    // back by the same code.
    if (writer.getFileFormatVersion() >= GA_COPY_ACITON_VERSION) {
      writer.writeEnum(copyAction);
    }
    writer.writeString(name);
  }

  @Override
  public void accept(@NotNull AcisAttributeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    NamedPropertyList result = super.dumpProperties(fileFormatVersion);

    // The name is listed first for display even though it is stored last in the file.
    result.add("Name", name);
    result.add("Split Action", splitAction);
    result.add("Merge Action", mergeAction);
    result.add("Transform Action", transformAction);
    // Uses the requested version rather than the one the data came from, so the copy action is
    // listed only when that version has one.
    if (fileFormatVersion >= GA_COPY_ACITON_VERSION) {
      result.add("Copy Action", copyAction);
    }

    return result;
  }
}
