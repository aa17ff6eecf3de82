package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcReporter;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcClass;
import de.torrino.ac.db.AcClasses;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcDsDataEntry;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcEntityCollector;
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.AcObjects;
import de.torrino.ac.db.AcTableEntry;
import de.torrino.ac.db.AcTableEntryCollector;
import de.torrino.ac.db.EmbeddedObjectHandler;
import de.torrino.ac.db.EntityFactory;
import de.torrino.ac.db.NoDxfFormatException;
import de.torrino.ac.db.ObjectFactory;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfGroupConstants;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.util.ByteOrderMark;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * The groups in the DXF file are processed group by group.<br>
 * Therefore, a <code>while</code> loop is necessary in order to
 * handle the groups.<br>
 * Inside the loop, the group code is obtained.
 */
public class DxfGroupAccess implements DxfGroupConstants
{
    /**
     * The (binary) line reader.
     */
    private DedicatedDxfFileInputStream dxfStream = null;

    /**
     * The group code of the current group in the stream.
     */
    protected short code;

    /**
     * The current "read state" object.
     */
    protected DxfReadState readState;

    protected AcReporter reporter;

    private long steps;
    private long step;

    protected long fileLength = -1;

    private boolean reRead = false;

    private boolean zipped;

    private void init(@Nullable final AcReporter reporter, @NotNull final Drawing drawing)
    {
        // For problem reporting
        drawing.setLocation(dxfStream.getLocationInfo());

        this.readState = new DxfReadState(drawing);
        this.reporter = reporter;
        this.zipped = (dxfStream.getFileType() & 0x1000) != 0;
        if (reporter != null)
        {
            int fileType = dxfStream.getFileType();
            // Bit masks on the stream's file type: any bit in 0x7000 marks packed input, and bit
            // 0x1000 alone marks it as zipped.
            if ((fileType & 0x7000) != 0)
            {
                reporter.showStatusRes("msgPacked");
            }
            if (dxfStream.isBinary())
            {
                reporter.showStatusRes("msgBinary");
            }
            ByteOrderMark bom = dxfStream.getBom();
            if (bom != null)
            {
                reporter.showWarningRes("warnBOM", bom);
            }
        }
    }

    public int getStreamType()
    {
        return dxfStream.getFileType();
    }

    /**
     * Creates a new <code>DxfGroupAccess</code>.
     *
     * @param file     The file to read.
     * @param drawing  the drawing
     * @param reporter used in case of warnings or (readonly) for display of progress.
     * @throws AcException Thrown if the {@link DedicatedDxfFileInputStream} could
     *                     not be opened, or if the file is not in DXF format
     */
    public DxfGroupAccess(@NotNull final String file, @NotNull final Drawing drawing, @Nullable final AcReporter reporter)
            throws AcException
    {
        this.dxfStream = new DedicatedDxfFileInputStream(file, drawing.getSettings().getLocationOpener());
        // Bit 1 of the file type flags DXF content; without it the file is rejected before any
        // progress or read state is set up.
        if ((dxfStream.getFileType() & 1) == 0) throw new NoDxfFormatException();

        initProgress(reporter);
        init(reporter, drawing);
    }

    @Nullable
    public LocationInfo getFileLocation()
    {
        return dxfStream.getFileLocationInfo();
    }

    private void initProgress(@Nullable final AcReporter reporter)
    {
        fileLength = dxfStream.getFileLength();
        if (fileLength > 0)
        {
            // One progress update per about 2000 bytes of average reading, counted in groups: a
            // 1,000,000 byte file gives (1000000 / 200) / 10 = 500 groups between updates.
            steps = (fileLength / 200L) / 10L;
            // Files shorter than 2000 bytes would give zero steps; the floor of one keeps the
            // countdown in read() from firing on every group forever after a negative wrap.
            if (steps < 1) steps = 1;
            step = steps;
        }
        else if  (reporter != null)
        {
            reporter.showProgress();
            // With unknown length and a reporter, an indeterminate progress display is updated
            // every 100000 groups. Without a reporter, steps and step stay 0, which is harmless
            // because read() checks the reporter first.
            steps = 100000;
            step = steps;
        }
    }

    /**
     * Creates a new <code>DxfGroupAccess</code>.
     * @param inputStream the input stream to read
     * @param fileLength a known file length.
     * A negative value means: length unknown
     * @param drawing  the drawing
     * @param reporter used in case of warnings or (readonly) for display of progress.
     * @throws AcException Thrown if the {@link DedicatedDxfFileInputStream} could not be opened.
     */
    public DxfGroupAccess(@NotNull final InputStream inputStream, final long fileLength,
            @NotNull final Drawing drawing, @Nullable final AcReporter reporter) throws AcException
    {
        // The stream is wrapped with the drawing's current location, so no DXF type check is made
        // here, unlike the file name constructor.
        this(new DedicatedDxfFileInputStream(inputStream, fileLength, drawing.getLocation(), false), drawing, reporter);
    }

    /**
     * Creates a new <code>DxfGroupAccess</code> with a {@link DedicatedDxfFileInputStream}.
     *
     * @param stream   The stream to read from
     * @param drawing  the drawing
     * @param reporter used in case of warnings or (readonly) for display of progress.
     *                 A <code>null</code> here means that progress is not to be
     *                 shown
     */
    public DxfGroupAccess(@NotNull final DedicatedDxfFileInputStream stream, @NotNull final Drawing drawing,
            @Nullable final AcReporter reporter)
    {
        this.dxfStream = stream;
        // initProgress() reads the file length again, so this assignment is overwritten with the
        // same value.
        fileLength = dxfStream.getFileLength();
        initProgress(reporter);
        init(reporter, drawing);
    }

    /*-----------------------------------------------------------------------
     * Group code access
     *-----------------------------------------------------------------------*/

    /**
     * Returns the group code of the current group in the stream.<br>
     * Some properties of the group code may be interesting:
     * <ul>
     *   <li>0 means start or end of an entity (polyline etc.)</li>
     *   <li>999 means comment</li>
     * </ul>
     *
     * @return the groupcode.
     * @see #read()
     * @see #valToString()
     * @see #valToDouble()
     * @see #valToInt16()
     * @see #valToInt32()
     * @see #valToInt64()
     * @see #valToByteArray()
     */
    public short getCode()
    {
        return this.code;
    }

    /**
     * Returns the type of the current group.
     *
     * @return The group type of the current group code.
     */
    @NotNull
    public DxfGroup.GroupType type()
    {
        return DxfGroup.type(code);
    }

    /**
     * Does not read the next group, but delivers the previous one again
     * at the next call of {@link #read()}.
     */
    public void unread()
    {
        reRead = true;
    }

    /**
     * Reads the next group in the stream.
     *
     * @return The groupcode of that group
     * @throws AcException that may occur while reading.
     * @see #getCode()
     */
    public short read() throws AcException
    {
        read(false);
        return code;
    }

    private void read(final boolean allowAnyType) throws AcException
    {
        // A pending unread() makes this call return the previous group unchanged. code and the
        // stream's current value are still those of the last group, and no progress is counted.
        if (reRead)
        {
            reRead = false;
        }
        else try
        {
            while (true)
            {
                // Each group takes two lines, the code and its value. The value stays in the
                // stream until one of the valTo methods or a group reader takes it.
                code = dxfStream.read2Lines();
                // Comments are passed to the drawing before the usefulness check, so they are
                // recorded even when the loop then skips them.
                if (code == 999)
                {
                    readState.getDrawing().encounteredComment(
                            dxfStream.getString(Unicode.UC_ISO_1));
                        // Use ISO-1 to get a 1:1 mapping of byte to character
                }
                // Groups of useless type are skipped silently unless the caller wants every group,
                // as readGroup() does.
                if (allowAnyType || DxfGroup.type(code).isUseful()) break;
            }
            // The countdown is only decremented for groups actually delivered, not for skipped
            // ones.
            if (reporter != null && --step < 0)
            {
                if (fileLength > 0 )
                {
                    reporter.showProgress(dxfStream.getFilePointer(), fileLength);
                }
                else
                {
                    reporter.showProgress();
                }
                step = steps;
            }
        }
        catch (IOException e)
        {
            throw new AcException("err!Read", e.getMessage(),
                    dxfStream.getLines());
        }
        catch (NumberFormatException e)
        {
            // A number format failure on the very first line means the input is not DXF at all,
            // rather than a damaged DXF file.
            if (dxfStream.getLines() == 1)
            {
                throw new NoDxfFormatException(e);
            }
            throw new AcException("err!Read",
                    I18n.format("err!InvalidGroup", e.getMessage()),
                    dxfStream.getLines());
        }
    }

    /**
     * Reads the next <code>DxfGroup</code> in the stream.<br>
     * Remember, however, that even unknown Groups are returned so that the
     * user must check for its type.
     *
     * @return The next <code>DxfGroup</code>
     * @throws AcException that may occur while reading.
     */
    @NotNull
    public DxfGroup readGroup() throws AcException
    {
        read(true);
        // read(true) may stop on any code, so the group type must be able to build a group for
        // every code; a null result is treated as an internal error.
        DxfGroup group = DxfGroup.type(code).createGroup(dxfStream,
                readState.getDrawing().getCodePage(), code);
        if (group == null) throw new AcInternalException("Unexpected Group type constant " + DxfGroup.type(code)
                + " for group code " + code);
        return group;
    }

    /**
     * Converts the current value, which is a String-Object as saved in the file,
     * to an object.<br>
     * This is usually similar to writing <code>(String value)</code> but
     * may involve additional steps (e.g. unicode mapping).
     *
     * @return the String value, converted if neccessary.
     * @throws AcException The incoming line is not String-compatible, typicaly because
     *                     EOF was reached.
     * @see #getCode()
     * @see #read()
     * @see #valToDouble()
     * @see #valToInt16()
     * @see #valToInt32()
     * @see #valToInt64()
     * @see #valToByteArray()
     */
    public String valToString() throws AcException
    {
        return dxfStream.getString(readState.getDrawing().getCodePage().getMapper());
    }

    /**
     * Returns the value of the current line.<br>
     * This is a special method useful for reading strings as they are delivered in identifying
     * tags (SECTION, ENDSEC, TABLE, BLOCKS, ENTITIES, etc.).
     * <p>
     * This method is to be used for the traditional identifying strings in tags,
     * like the <em>keywords</em>:
     * <blockquote><pre>
     * "AcDbEntity", "ENDSEC",
     * "SECTION", "PLINE",
     * "VERTEX", "BLOCK",
     *</pre></blockquote>
     * This method does not use the unicode mapping defined by the DXF's
     * <em>Code page</em>.
     *
     * @return The raw string of the current input line without any unicode mapping
     * @throws AcException if there is no current value, typically because
     *                     EOF was reached even before it was read.
     */
    public String valToKeyword() throws AcException
    {
        return dxfStream.getKeyword();
    }

    /**
     * Returns the real value of the current group as a <code>double</code>.
     *
     * @return the real value
     * @throws AcException that may occur while reading, or because the values are invalid.
     * @see #getCode()
     * @see #read()
     * @see #valToString()
     * @see #valToInt16()
     * @see #valToInt32()
     * @see #valToInt64()
     * @see #valToByteArray()
     */
    public double valToDouble() throws AcException
    {
        return dxfStream.getDouble();
    }

    /**
     * Returns the integer value of the current group as a <code>short</code>.
     *
     * @return the integer value
     * @throws AcException that may occur while reading, or because the values are invalid.
     * @see #getCode()
     * @see #read()
     * @see #valToString()
     * @see #valToDouble()
     * @see #valToInt16()
     * @see #valToInt32()
     * @see #valToInt64()
     * @see #valToByteArray()
     */
    public short valToInt16() throws AcException
    {
        return dxfStream.getInt16();
    }

    /**
     * Returns the integer value of the current group as a <code>int</code>.
     *
     * @return the integer value
     * @throws AcException that may occur while reading, or because the values are invalid.
     * @see #getCode()
     * @see #read()
     * @see #valToString()
     * @see #valToDouble()
     * @see #valToInt16()
     * @see #valToInt32()
     * @see #valToInt64()
     * @see #valToByteArray()
     */
    public int valToInt32() throws AcException
    {
        return dxfStream.getInt32();
    }

    /**
     * Returns the integer value of the current group as a <code>long</code>.
     *
     * @return the integer value
     * @throws AcException that may occur while reading, or because the values are invalid.
     * @see #getCode()
     * @see #read()
     * @see #valToString()
     * @see #valToDouble()
     * @see #valToInt16()
     * @see #valToInt32()
     * @see #valToInt64()
     * @see #valToByteArray()
     */
    public long valToInt64() throws AcException
    {
        return dxfStream.getInt64();
    }

    /**
     * Returns the byte array the current group contains, depending on the
     * internal format.
     *
     * @return the byte array
     * @throws AcException that may occur while reading, or because the values are invalid.
     * @see #getCode()
     * @see #read()
     * @see #valToString()
     * @see #valToDouble()
     * @see #valToInt16()
     * @see #valToInt32()
     * @see #valToInt64()
     */
    public byte[] valToByteArray() throws AcException
    {
        return dxfStream.getByteArray();
    }

    /*-----------------------------------------------------------------------
     * High level Readers
     *-----------------------------------------------------------------------*/

    /**
     * Read all zero groups found in the file until ENDSEC is reached.<br>
     * Creates the entities that can be determined from the zero groups, and reads
     * the following groups up to the next zero group into them.<br>
     * @param entityCollector A collector that collects entities that are returned from this method.
     * @throws AcException Thrown if reading fails or the file has an unexpected format.
     * @see #readEntitiesInternally(AcEntityCollector)
     */
    public void readEntities(@NotNull final AcEntityCollector entityCollector) throws AcException
    {
        readEntitiesInternally(entityCollector);
        // The closing ENDSEC zero group is pushed back so the caller can see it again with its
        // next read().
        unread(); // The last group must be a ZERO group
    }

    private void readEntitiesInternally(@NotNull final AcEntityCollector entityCollector)
            throws AcException
    {
        Drawing drawing = entityCollector.getDrawing();
        EntityFactory entityFactory = entityCollector.getEntityFactory();;
        AcEntity current = null;
        do
        {
            try
            {
                read();
            }
            catch (Exception e)
            {
                String msg = e.getMessage();
                throw new AcException("err!Read", msg != null ? msg : e.toString(),
                        dxfStream.getLines());
            }
            // A 101 group on the current entity is either stored as a plain group or starts an
            // embedded object that reads up to the next zero group. Either way this group itself
            // is not fed to set().
            if (handlePossibleEmbeddedObject(current)) continue;
            if (code == 0)
            {
                // A zero group ends the previous entity. Specialization, sub-entities, finishing
                // and collecting all happen before the next entity is created.
                if (current != null)
                {
                    // Has an entity been read completely?
                    current = current.specialize(readState, true);
                    AcEntityCollector subCollector = current.getEntityCollector();
                    if (subCollector != null)
                    {
                        // The zero group that ended the parent is also the first zero group the
                        // sub-collector has to see, so it is pushed back before the recursion.
                        unread();
                        // The recursion consumes groups up to ENDSEC or until the sub-collector
                        // refuses an entity, and leaves code on that last zero group. The parent
                        // then finishes and continues from there.
                        readEntitiesInternally(subCollector);
                    }

                    readState.finish(current);
                    if (readState.isInNeedOfSpecialization())
                    {
                        readState.clearInNeedOfSpecialization();
                        current = current.specialize(readState, false);
                    }

                    // A false result stops reading here, and code is left on the current zero
                    // group. For a nested call this hands control back to the parent entity.
                    if (!entityCollector.addEntity(current)) return;
                }

                // Resetting runs the pending finish read resolvers of the entity just collected
                // and drops its temporary data before the next entity starts.
                readState.reset();

                String latest = dxfStream.getKeyword();
                if ("ENDSEC".equals(latest))
                {
                    return;
                }

                // The keyword is taken raw, without code page mapping, so entity names match
                // regardless of the file's encoding.
                current = entityFactory.createEntity(drawing, latest);
                current.setStartLine(dxfStream.getLines());
                readState.start(current);
            }
            else if (current != null)
                // Read the current group's data to the current object
            {
                set(current);
                // A group may show that the entity needs a more specific class. The swap happens
                // right away, so later groups go to the new instance.
                if (readState.isInNeedOfSpecialization())
                {
                    readState.clearInNeedOfSpecialization();
                    current = current.specialize(readState, false);
                }
            }
        }
        while (true);
    }

    /**
     * Reads the drawing's {@link AcDsData} object from a file.
     */
    public void readAcDsData(@NotNull final AcDsData acDsData) throws AcException
    {
        readAcDsDataInternally(acDsData);
    }

    private void readAcDsDataInternally(@NotNull final AcDsData acDsData) throws AcException
    {
        Drawing drawing = acDsData.getDrawing();
        ObjectFactory entityFactory = drawing.getSettings().getObjectFactory();

        AcDsDataEntry current = null;

        do
        {
            try
            {
                read();
            }
            catch (Exception e)
            {
                String msg = e.getMessage();
                throw new AcException("err!Read", msg != null ? msg : e.toString(),
                        dxfStream.getLines());
            }
            // Embedded objects are not checked here, so a 101 group is fed to set() like any other
            // group.
            if (code == 0)
            {
                if (current != null)
                {
                    readState.finish(current);
                    current.addToDrawing();
                }

                readState.reset();

                String latest = dxfStream.getKeyword();
                if ("ENDSEC".equals(latest))
                {
                    return;
                }

                current = entityFactory.createDsDataEntry(drawing, latest);
                current.setStartLine(dxfStream.getLines());
                readState.start(current);
            }
            else
            // Read the current group's data to the current object
            {
                set(current);
            }
        }
        while (true);
    }

    /**
     * Determines the type of the current group and lets it read
     * the group's value into the given owner.
     *
     * @param owner The object receiving the current group's value
     * @throws AcException thrown when reading the group value fails
     */
    private void set(@Nullable final DxfReadInterface owner) throws AcException
    {
        // Zero groups are handled by the callers, and negative codes carry no value for an owner.
        if (owner == null || code <= 0) return;

        DxfGroup.GroupType type = DxfGroup.type(code);
        if (type.isUseful())
        {
            type.readTo(dxfStream, code, readState, owner);
        }
        else
        {
            Debug.error("Undefined group type: %d", code);
        }
    }

    /**
     * Reads data to an embedded object.
     *
     * @param embeddedObject  The embedded object
     * @throws AcException in embedded object parsing errors.
     */
    private void readEmbeddedObject(@NotNull final EmbeddedObjectHandler embeddedObject)
            throws AcException
    {
        do
        {
            read();
            // The terminating zero group stays current so the caller's loop treats it as the next
            // object boundary.
            if (code == 0) break;
            if (handlePossibleEmbeddedObject(embeddedObject)) continue;

            set(embeddedObject);
        }
        while (true);
    }


    /**
     * Handles a group 101 which may start an embedded object.
     *
     * @param embeddedObjectHost the host object of the embedded object
     * @return {@code true} if handled, {@code false} if not handled
     * @throws AcException in embedded object parsing errors.
     */
    private boolean handlePossibleEmbeddedObject(@Nullable final EmbeddedObjectHandler embeddedObjectHost)
            throws AcException
    {
        if (embeddedObjectHost == null) return false;

        if (code == 101)
        {
            String text = dxfStream.getString(readState.getDrawing().getCodePage().getMapper());
            // The marker text is compared without regard to case. Any other 101 text is handed to
            // the host as an ordinary group.
            if (!"Embedded Object".equalsIgnoreCase(text))
            {
                embeddedObjectHost.setGroup(code, text, readState);
                return true;
            }
            // After the embedded object has been read, false is returned with code on a zero
            // group, so the caller goes on to handle that zero group normally.
            readEmbeddedObject(embeddedObjectHost.startEmbeddedObject(readState));
        }

        return false;
    }

    /**
     * Reads tables from a single TABLE definition until ENDTAB is reached.<br>
     * Creates the table entries and reads their data.<br>
     * There is no need for the caller to read new group anymore.
     *
     * @param tableEntryCollector A collector that collects table entries that are returned from this method.
     * @throws AcException Thrown if reading fails or the file has an unexpected format.
     */
    public void readTables(@NotNull final AcTableEntryCollector tableEntryCollector) throws AcException
    {
        Drawing drawing = tableEntryCollector.getDrawing();
        ObjectFactory objectFactory = drawing.getSettings().getObjectFactory();
        AcTableEntry entry = null;
        Debug.trace("Entering readTables, lines = %0", dxfStream.getLines());
        do
        {
            read();
            if (handlePossibleEmbeddedObject(entry)) continue;
            if (code == 0)
            {
                if (entry != null)
                {
                    readState.finish(entry);
                    entry.addToCollector(tableEntryCollector);
                }

                readState.reset();

                String latest = dxfStream.getKeyword();
                if ("ENDTAB".equals(latest))
                {
                    return;
                }

                entry = objectFactory.createTableEntry(drawing, latest);
                entry.setStartLine(dxfStream.getLines());

                // A terminating table entry is collected without start() or finish() and ends the
                // table at once.
                if (entry.isTerm())
                {
                    entry.addToCollector(tableEntryCollector);
                    return;
                }

                readState.start(entry);
            }
            else
            // Read the current group's data to the current table definition.
            {
                set(entry);
            }
        }
        while (true);
    }

    /**
     * Read all CLASS definitions found in the file until ENDSEC is reached.<br>
     * @param acClasses the container that gathers the classes read
     * @throws AcException Thrown if reading fails or a zero group other than CLASS or ENDSEC is found.
     */
    public void readClasses(@NotNull final AcClasses acClasses) throws AcException
    {
        AcClass current = null;
        do
        {
            read();
            if (code == 0)
            {
                // Class names are compared without regard to case, unlike the section keywords in
                // the other readers.
                String latest = valToKeyword();
                if ("CLASS".equalsIgnoreCase(latest))
                {
                    current = new AcClass(acClasses.getDrawing());
                    current.setStartLine(dxfStream.getLines());
                    acClasses.addClass(current);
                }
                else if ("ENDSEC".equalsIgnoreCase(latest))
                {
                    break;
                }
                else
                {
                    // Any zero group other than CLASS or ENDSEC aborts the read. Groups before the
                    // first CLASS are dropped because current is still null.
                    throw new AcException("err!ClassesNoClass", latest, dxfStream.getLines());
                }
            }
            // Read the current group's data to the current object
            else set(current);
        }
        while (true);
    }

    /**
     * Read all zero groups found in the file until ENDSEC is reached.<br>
     * Creates the objects that can be determined from the zero groups, and reads
     * the following groups up to the next zero group into them.<br>
     */
    public void readObjects(@NotNull final AcObjects acObjects) throws AcException
    {
        AcObject current = null;
        Drawing drawing = acObjects.getDrawing();
        ObjectFactory objectFactory = drawing.getSettings().getObjectFactory();
        String latest;
        do
        {
            read();
            if (handlePossibleEmbeddedObject(current)) continue;
            if (code == 0)
            {
                if (current != null)
                {
                    readState.finish(current);
                    acObjects.addObject(current);
                }

                // Here the reset happens after the ENDSEC check, so leaving the section does not
                // run the pending resolvers of the last object. Those run at the next reset() or
                // at complete().
                latest = dxfStream.getKeyword();
                if ("ENDSEC".equals(latest))
                {
                    break;
                }

                readState.reset();

                current = objectFactory.createObject(drawing, latest);
                current.setStartLine(dxfStream.getLines());

                readState.start(current);
            }
            else
            // Read the current group's data to the current object
            {
                set(current);
            }
        }
        while (true);
    }

    @Override
    public String toString()
    {
        try
        {
            // This reads the stream's current value, so it shows the last group read, not a
            // pushed-back one in a special way.
            return "#" + this.code + ":\t'" +
                    dxfStream.getString(readState.getDrawing().getCodePage().getMapper()) + "'";
        }
        catch (Throwable e)
        {
            return "#" + this.code + ":\t???";
        }
    }

    /**
     * Returns the line number of the current group.
     *
     * @return the current line number
     */
    public int getLineNr()
    {
        return dxfStream.getLines();
    }

    @NotNull
    public Drawing getDrawing()
    {
        return readState.getDrawing();
    }

    @NotNull
    public DxfReadState getReadState()
    {
        return readState;
    }

    /**
     * Closes the reader.<br>
     * After a call of this method, it can't be used anymore for reading groups.
     *
     * @return the unresolved handles
     */
    @NotNull
    public Collection<Long> close()
    {
        // complete() must run before the stream is dropped, because the completion runners may
        // still need the drawing state. After this, dxfStream is null and every read method fails.
        readState.complete();
        dxfStream.close();
        dxfStream = null;
        // The handle values returned are still waiting for a resolver when the file is closed.
        return readState.getUnresolvedReferences();
    }

    public void setVersion(@NotNull final AcVersion version)
    {
        // Guards against calls after close(), which sets the stream to null.
        if (dxfStream != null)
        {
            dxfStream.setVersion(version);
        }
    }

    public boolean isZipped() {
        return zipped;
    }
}
