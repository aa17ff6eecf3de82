package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.ModelBackReferenceLostRuntimeException;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfKeywordGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.util.IReference;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The <i>main</i> sections are local only within this package.
 * Often, they contain a lot of sub-sections which might be accessed from all over the place.
 *
 */
public class AcSection implements DxfWriteInterface, PropertyInfoProvider {
    /**
     * Group code which marks the following text in a DXF file.
     * This is used to detect changes in sections.
     * E.g. in
     * <pre>0
     *SECTION
     *  2
     *OBJECTS
     *</pre>
     * the end of the section came after the "0", and so the preceding section is terminated.
     */
    public static final short GRP_CODE_MARK = 0;

    /**
     * Section marker for section start blocks.
     * See {@link #GRP_SECTION}.
     */
    public static final String SECTION = "SECTION";

    /**
     * Section marker for section end blocks.
     * See {@link #GRP_ENDSEC}.
     */
    public static final String ENDSEC = "ENDSEC";

    /**
     * File end marker.
     * See {@link #GRP_EOF}.
     */
    public static final String EOF = "EOF";

    /**
     * {@link DxfGroup} for section start blocks.
     */
    public static final DxfGroup GRP_SECTION = new DxfKeywordGroup(GRP_CODE_MARK, SECTION);

    /**
     * {@link DxfGroup} for section end blocks.
     */
    public static final DxfGroup GRP_ENDSEC = new DxfKeywordGroup(GRP_CODE_MARK, ENDSEC);

    /**
     * {@link DxfGroup} for file end.
     */
    public static final DxfGroup GRP_EOF = new DxfKeywordGroup(GRP_CODE_MARK, EOF);


    /**
     * Only a back reference to the drawing is held; getDrawing throws once it is lost.
     */
    @NotNull
    private final IReference<Drawing> drawingRef;

    /**
     * The name of the section.
     */
    @NotNull
    private final String name;

    /**
     * The group list for reading or writing.
     */
    private List<DxfGroup> groupList;

    /**
     * Creates a new section with empty group list.
     * @param drwng the drawing
     * @param name section name
     */
    /*package*/ AcSection(@NotNull Drawing drwng, @NotNull String name) {
        super();
        this.drawingRef = drwng.getDrawingBackReference();
        this.name = name;
    }

    /**
     * Gets the section name.
     * @return the section name.
     */
    @NotNull
    public String getSectionName() {
        return this.name;
    }

    /**
     * Gets the AcDrawing this section is attached to.
     *
     * @return the AcDrawing
     */
    @NotNull
    public Drawing getDrawing() {
        Drawing drwng = this.drawingRef.get();
        // The drawing behind the back reference is gone, so the section can no longer reach it.
        if (drwng == null) throw new ModelBackReferenceLostRuntimeException();
        return drwng;
    }

    /**
     * Reads the section.
     *
     * @param dga group access
     * @throws AcException in case of errors
     */
    /*package*/ void read(@NotNull DxfGroupAccess dga) throws AcException {
        // The base class treats the section as unknown: it warns with the section name and skips
        // to ENDSEC.
        getDrawing().showWarningRes("warnUnknownSection", dga.valToString());
        skipSection(dga);
    }

    /**
     * Add a group to the group list.
     *
     * @param grp the group to add.
     */
    protected void addGroup(@NotNull DxfGroup grp) {
        // The list is created lazily. A null list means no stored groups, and both write and
        // collectProperties allow for that.
        if (this.groupList == null) {
            this.groupList = new LinkedList<>();
        }

        this.groupList.add(grp);
    }

    /**
     * Skips all groups until the next "ENDSEC" group.
     *
     * @param dga the group access
     * @throws AcException in case of errors
     */
    protected void skipSection(@NotNull DxfGroupAccess dga) throws AcException {
        // In ReadForWriting mode the groups are kept so that write can reproduce the section;
        // otherwise they are read and dropped.
        if (dga.getDrawing().getReadMode() == AcSettings.ReadMode.ReadForWriting) {
            // write later
            for(;;) {
                DxfGroup grp = dga.readGroup();
                if (grp.getCode() == 0) {
                    String s = grp.getContentAsString();
                    // The ENDSEC group is not stored, because write adds it itself through
                    // writeEndsec. The loop ends only at ENDSEC or when reading throws.
                    if (ENDSEC.equals(s)) break;
                }
                addGroup(grp);
            }
        } else {
            for (;;) {
                dga.read();
                if (dga.getCode() == GRP_CODE_MARK && ENDSEC.equals(dga.valToKeyword())) {
                    break;
                }
            }
        }
    }

    /**
     * Swallow the end of section marker (<i>endsec</i>).
     * Throws an exception if said marker is missing.
     *
     * @param dga the group access
     * @throws AcException in case of errors
     */
    protected void swallowEndsec(@NotNull DxfGroupAccess dga) throws AcException {
        DxfGroup grp = dga.readGroup();
        if (grp.getCode() == GRP_CODE_MARK && ENDSEC.equals(grp.stringValue())) return;
        Debug.error("Error: Expecting ENDSEC, but got %0.", grp);
        // The reported line is two less than the reader's current line, since each DXF group spans
        // a code line and a value line.
        throw new AcException("err!Read", I18n.getString("err!Syntax"), dga.getLineNr() - 2);
    }

    /**
     * Writes the preamble of a section.
     * This consists of this group sequence:
     * <pre>0
     * SECTION
     *  2
     * section name</pre>
     *
     * @param edw the extended DXF-file writer.
     * @throws AcException in case of writing troubles
     */
    protected void writePreamble(@NotNull ExtendedDxfWriter edw) throws AcException {
        edw.write(GRP_SECTION);
        edw.write(2, getSectionName());
    }

    /**
     * Writes the postamble of a section.
     * This writes a single group with value {@link #ENDSEC}.
     *
     * @param edw the extended DXF-file writer.
     * @throws AcException in case of writing troubles
     */
    protected static void writeEndsec(@NotNull ExtendedDxfWriter edw) throws AcException {
        edw.write(GRP_ENDSEC);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator wp) {

    }

    @Override
    public void write(@NotNull ExtendedDxfWriter edw) throws AcException {
        // Output order is the SECTION preamble with its name, then the stored groups, then ENDSEC.
        writePreamble(edw);
        if (this.groupList != null) {
            for (DxfGroup group : this.groupList) {
                edw.write(group);
            }
        }
        writeEndsec(edw);
    }

    @NotNull
    /*package*/ AcSection createBasicClone(@NotNull Drawing drawing, @NotNull CloneContext ctx) {
        // Only the name is set here; stored groups are copied later by deepCopyFrom.
        return new AcSection(drawing, this.name);
    }

    /**
     * Copies the contents from the given template.
     *
     * @param template the template
     * @param ctx the clone context.
     */
    /*package*/ void deepCopyFrom(@NotNull AcSection template, @NotNull CloneContext ctx) {
        if (template.groupList != null) {
            // A new list holding the same DxfGroup objects, not copies of them. If the template
            // has no groups, this section's own list is left unchanged.
            this.groupList = new ArrayList<>(template.groupList);
        }
    }

    /*package*/ void finishRead() { }

    /**
     * Clears the {@code AcSection} so that it might be reused.
     */
    public void clear() {
        // Drops all stored groups; write then outputs only the preamble and ENDSEC.
        this.groupList = null;
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> inspector) {
        inspector.accept(ObjectPropertyInfo.get("infSectionName", this.name));
        if (this.groupList != null) {
            // Groups are numbered from 1 in the property output.
            int eingabeNr = 0;
            for (DxfGroup group : this.groupList) {
                inspector.accept(ObjectPropertyInfo.get("infGroup", new Object[] { ++eingabeNr }, group.getContent(), new int[] { group.getCode() }));
            }
        }
    }

    /**
     * Attach method placeholder - section specific implementation goes here.
     * @param consumer a consumer for attach actions: A by the application required action after attaching
     * the section. This might be the resolution of a back reference, or the registration at the INOD.
     */
    /*package*/ void attach(@NotNull Collection<Runnable> consumer) { }

    /**
     * Reference resolution method placeholder - section specific implementation goes here.
     */
    /*package*/ void resolveReferences() { }

    /**
     * Verifies that the caller object is in the same drawing as this section.
     *
     * @param callerObject the {@link AcFileObject} which has called this method.
     */
    protected void checkSameDrawing(@Nullable AcFileObject callerObject) {
        AcFileObject.checkSameDrawing(this.getDrawing(), callerObject);
    }
}
