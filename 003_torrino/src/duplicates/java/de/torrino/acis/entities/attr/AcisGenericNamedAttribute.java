/*
 * Holds the fields shared by every named generic attribute: a name plus four actions that say what
 * happens to the attribute on split, merge, transform and copy. readOwnDataFrom and writeOwnDataTo
 * first let the parent handle its own fields, then handle these fields in one fixed order, so a
 * value written by one can be read back by the other. The copy action is stored only when the file
 * format version is at least GA_COPY_ACITON_VERSION. The four nested enums link each constant to
 * the string stored in the file and can look a constant up by that string or by its ordinal.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.Enums;

import java.util.HashMap;
import java.util.Map;

/**
 * A generic named ACIS attribute.
 *
 */
public class AcisGenericNamedAttribute extends AcisGenericAttribute {

    /**
     * The tag is built by combineClass from "name_attrib" and the parent's tag, and the subclasses
     * chain their own tags onto this one in the same way; getTag returns it for every version.
     */
    public static final String TAG_NAME = combineClass("name_attrib", AcisGenericAttribute.TAG_NAME);

    /**
     * Every action starts as Loose and keeps that value until readOwnDataFrom replaces it;
     * copyAction stays Loose when a file's version is below GA_COPY_ACITON_VERSION, because
     * nothing is read for it then.
     */
    @NotNull
    private SplitAction splitAction = SplitAction.Loose;
    @NotNull
    private MergeAction mergeAction = MergeAction.Loose;
    @NotNull
    private TransformAction transformAction = TransformAction.Loose;
    @NotNull
    private CopyAction copyAction = CopyAction.Loose;
    /**
     * Starts empty and is replaced by the string that readOwnDataFrom reads last.
     */
    @NotNull
    private String name = "";

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    /**
     * The parent's fields come first in the stream, so super must run before anything here. The
     * order that follows (split, merge, transform, optional copy, name) must match writeOwnDataTo
     * exactly, or every later field is read from the wrong place.
     */
    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Each readEnum call gets the enum class and its fromRepresentation lookup, so stored
        // strings such as "keep_one" are matched, not the constant names.
        splitAction = reader.readEnum(SplitAction.class, SplitAction::fromRepresentation);
        mergeAction = reader.readEnum(MergeAction.class, MergeAction::fromRepresentation);
        transformAction = reader.readEnum(TransformAction.class, TransformAction::fromRepresentation);
        // Older files have no copy field; reading one anyway would take the name string as the
        // copy action and leave the rest of the data misaligned.
        if (reader.getFileFormatVersion() >= GA_COPY_ACITON_VERSION) {
            copyAction = reader.readEnum(CopyAction.class, CopyAction::fromRepresentation);
        }
        name = reader.readString();
    }

    /**
     * The name is listed first here even though it is stored last; dump order does not affect the
     * file layout. Copy Action is listed only when the version passed in reaches
     * GA_COPY_ACITON_VERSION, the same gate the stream uses.
     */
    @Override
    @NotNull
    public NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList result = super.dumpProperties(version);
        result.add("Name", name);
        result.add("Split Action", splitAction);
        result.add("Merge Action", mergeAction);
        result.add("Transform Action", transformAction);
        if (version >= GA_COPY_ACITON_VERSION) {
            result.add("Copy Action", copyAction);
        }
        return result;
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeEnum(splitAction);
        writer.writeEnum(mergeAction);
        writer.writeEnum(transformAction);
        // The writer's own version decides, so an older-version file leaves out copyAction and
        // reading it back gives the default Loose.
        if (writer.getFileFormatVersion() >= GA_COPY_ACITON_VERSION) {
            writer.writeEnum(copyAction);
        }
        writer.writeString(name);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Each constant carries the string stored for it in the file; Loose, for example, is stored as
     * "lose". A constant can be found by ordinal through Enums.getEnumFromOrdinal over VALUES, or
     * by string through VALUES_BY_REPRESENTATION.
     */
    public enum CopyAction implements Representable {
        Loose("lose"),
        Keep("keep"),
        Copy("copy"),
        Custom("custom");

        @NotNull
        private final String representation;
        CopyAction(@NotNull final String representation) {
            this.representation = representation;
        }
        /**
         * values() clones its array on every call, so it is called once and the result is kept.
         * The static block below fills the map after both fields exist. The four strings differ,
         * so no entry overwrites another.
         */
        private static final CopyAction[] VALUES = values();
        private static final Map<String, CopyAction> VALUES_BY_REPRESENTATION = new HashMap<>();
        static {
            for (CopyAction action : VALUES) {
                VALUES_BY_REPRESENTATION.put(action.representation, action);
            }
        }
        @Nullable
        public static CopyAction fromInternal(final int ordinal) { return Enums.getEnumFromOrdinal(VALUES, ordinal); }
        /**
         * HashMap.get needs an exact, case-sensitive match: "copy" gives Copy, while "Copy" or an
         * unknown string gives null.
         */
        @Nullable
        public static CopyAction fromRepresentation(@NotNull final String representation) { return VALUES_BY_REPRESENTATION.get(representation); }
        @NotNull
        public static CopyAction fromInternal(final int ordinal, @NotNull final CopyAction defaultAction) { return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultAction); }
        /**
         * The nullable lookup result and the caller's default are both passed to Types.notNull, so
         * the caller chooses the fallback.
         */
        @NotNull
        public static CopyAction fromRepresentation(@NotNull final String representation, @NotNull final CopyAction defaultAction) { return Types.notNull(fromRepresentation(representation), defaultAction); }

        /**
         * The version argument is ignored; each constant has one string for all versions.
         */
        @Override
        @NotNull
        public String getRepresentation(final int version) {
            return representation;
        }
    }

    /**
     * Here the constant names differ from the stored strings: Keep is stored as "ignore" and Copy
     * as "apply", so fromRepresentation("apply") returns Copy. Match on the string, not the name,
     * when reading or writing files.
     */
    public enum TransformAction implements Representable {
        Loose("lose"),
        Keep("ignore"),
        Copy("apply"),
        Custom("custom");

        @NotNull
        private final String representation;
        TransformAction(@NotNull final String representation) {
            this.representation = representation;
        }
        private static final TransformAction[] VALUES = values();
        private static final Map<String, TransformAction> VALUES_BY_REPRESENTATION = new HashMap<>();
        static {
            for (TransformAction action : VALUES) {
                VALUES_BY_REPRESENTATION.put(action.representation, action);
            }
        }
        @Nullable
        public static TransformAction fromInternal(final int ordinal) { return Enums.getEnumFromOrdinal(VALUES, ordinal); }
        @Nullable
        public static TransformAction fromRepresentation(@NotNull final String representation) { return VALUES_BY_REPRESENTATION.get(representation); }
        @NotNull
        public static TransformAction fromInternal(final int ordinal, @NotNull final TransformAction defaultAction) { return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultAction); }
        @NotNull
        public static TransformAction fromRepresentation(@NotNull final String representation, @NotNull final TransformAction defaultAction) { return Types.notNull(fromRepresentation(representation), defaultAction); }

        @Override
        @NotNull
        public String getRepresentation(final int version) {
            return representation;
        }
    }

    /**
     * The six constants have ordinals 0 to 5 in declaration order, and fromInternal resolves
     * through those ordinals, so reordering the constants changes what an ordinal maps to.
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
        MergeAction(@NotNull final String representation) {
            this.representation = representation;
        }
        private static final MergeAction[] VALUES = values();
        private static final Map<String, MergeAction> VALUES_BY_REPRESENTATION = new HashMap<>();
        static {
            for (MergeAction action : VALUES) {
                VALUES_BY_REPRESENTATION.put(action.representation, action);
            }
        }
        @Nullable
        public static MergeAction fromInternal(final int ordinal) { return Enums.getEnumFromOrdinal(VALUES, ordinal); }
        @Nullable
        public static MergeAction fromRepresentation(@NotNull final String representation) { return VALUES_BY_REPRESENTATION.get(representation); }
        @NotNull
        public static MergeAction fromInternal(final int ordinal, @NotNull final MergeAction defaultAction) { return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultAction); }
        @NotNull
        public static MergeAction fromRepresentation(@NotNull final String representation, @NotNull final MergeAction defaultAction) { return Types.notNull(fromRepresentation(representation), defaultAction); }

        @Override
        @NotNull
        public String getRepresentation(final int version) {
            return representation;
        }
    }

    /**
     * Uses the same strings as CopyAction but is a separate type with its own map, so a lookup in
     * one enum never returns a constant of the other.
     */
    public enum SplitAction implements Representable {
        Loose("lose"),
        Keep("keep"),
        Copy("copy"),
        Custom("custom");

        @NotNull
        private final String representation;
        SplitAction(@NotNull final String representation) {
            this.representation = representation;
        }
        private static final SplitAction[] VALUES = values();
        private static final Map<String, SplitAction> VALUES_BY_REPRESENTATION = new HashMap<>();
        static {
            for (SplitAction action : VALUES) {
                VALUES_BY_REPRESENTATION.put(action.representation, action);
            }
        }
        @Nullable
        public static SplitAction fromInternal(final int ordinal) { return Enums.getEnumFromOrdinal(VALUES, ordinal); }
        @Nullable
        public static SplitAction fromRepresentation(@NotNull final String representation) { return VALUES_BY_REPRESENTATION.get(representation); }
        @NotNull
        public static SplitAction fromInternal(final int ordinal, @NotNull final SplitAction defaultAction) { return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultAction); }
        @NotNull
        public static SplitAction fromRepresentation(@NotNull final String representation, @NotNull final SplitAction defaultAction) { return Types.notNull(fromRepresentation(representation), defaultAction); }

        @Override
        @NotNull
        public String getRepresentation(final int version) {
            return representation;
        }
    }
}
