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
 * Reads DXF group code/value pairs from a stream and feeds them into entities, tables, classes,
 * objects and data entries of a drawing.
 */
public class DxfGroupAccess implements DxfGroupConstants {

    // Members
    // =======
    private DedicatedDxfFileInputStream dxfStream;
    /**
     * Code of the most recently read group; the valTo... accessors interpret the value belonging
     * to it.
     */
    protected short code;
    protected DxfReadState readState;
    protected AcReporter reporter;
    protected long fileLength = -1;
    private long steps;
    private long step;
    /**
     * Set by unread() so the next read() returns the current group again; only one group can be
     * pushed back.
     */
    private boolean reRead = false;
    private boolean zipped;

    // Constructor
    // ===========
    private void init(@Nullable AcReporter reporter, @NotNull Drawing drawing) {
        drawing.setLocation(dxfStream.getLocationInfo());
        this.readState = new DxfReadState(drawing);
        this.reporter = reporter;
        zipped = (dxfStream.getFileType() & 0x1000) != 0x0000;
        if (reporter != null) {
            final int fileType = dxfStream.getFileType();
            // Any of the bits 0x7000 marks a packed stream; bit 0x1000 additionally marks it as
            // zipped.
            if ((fileType & 0x7000) != 0x0000) {
                reporter.showStatusRes("msgPacked");
            }
            if (dxfStream.isBinary()) {
                reporter.showStatusRes("msgBinary");
            }
            ByteOrderMark bom = dxfStream.getBom();
            if (bom != null) {
                reporter.showWarningRes("warnBOM", bom);
            }
        }

    }

    /**
     * Return the stream type
     *
     * @return the file type flags of the underlying stream
     */
    public int getStreamType() {
        return dxfStream.getFileType();
    }

    /**
     * Contructor - create a DxfGroupAccess for a given file name
     *
     * @param fileName   the name of the file to open
     * @param drawing    the drawing that should be filled with the read data
     * @param reporter   the error reporter (may be {@code null})
     * @throws AcException on errors
     */
    public DxfGroupAccess(@NotNull String fileName, @NotNull Drawing drawing, @Nullable AcReporter reporter)
            throws AcException {
        this.dxfStream = new DedicatedDxfFileInputStream(fileName, drawing.getSettings().getLocationOpener());
        // Bit 1 of the file type marks a recognized DXF stream; anything else is rejected before
        // progress or state is set up.
        if ((dxfStream.getFileType() & 1) == 0x0000) {
            throw new NoDxfFormatException();
        }
        initProgress(reporter);
        init(reporter, drawing);
    }

    /**
     * Get the file location of the file this DxfGroupAccess is working on.
     *
     * @return the file location info
     */
    @Nullable
    public LocationInfo getFileLocation() {
        return dxfStream.getFileLocationInfo();
    }

    private void initProgress(@Nullable AcReporter reporter) {
        this.fileLength = dxfStream.getFileLength();
        if (fileLength > 0) {
            // Progress is reported about every fileLength / 2000 reads, e.g. a 2,000,000 byte file
            // reports every 1000 groups; small files fall back to every read.
            this.steps = fileLength / 200L / 10L;
            if (steps < 1) {
                steps = 1;
            }
            step = steps;
        } else {
            // Without a reporter step stays 0, but read() only counts down when a reporter exists.
            if (reporter != null) {
                reporter.showProgress();
                // length unknown: report progress after a fixed number of reads
                steps = 10000 * 10;
                step = 10000 * 10;
            }
        }
    }

    /**
     * Contructor - create a DxfGroupAccess for an already open InputStream
     *
     * @param inputStream  the input stream to read from
     * @param fileLength   the length of the file (if known, or {@code -1})
     * @param drawing      the drawing that should be filled with the read data
     * @param reporter     the error reporter (may be {@code null})
     * @throws AcException on errors
     */
    public DxfGroupAccess(@NotNull InputStream inputStream, long fileLength,
                          @NotNull Drawing drawing, @Nullable AcReporter reporter)
            throws AcException {
        this(new DedicatedDxfFileInputStream(inputStream, fileLength, drawing.getLocation(), false),
                drawing, reporter);
    }

    /**
     * Contructor - create a DxfGroupAccess for a given {@link DedicatedDxfFileInputStream}
     *
     * @param dxfStream  the DedicatedDxfFileInputStream to use
     * @param drawing    the drawing which to fill with the read data
     * @param reporter   The instance where progress and reporting messages are sent to
     */
    public DxfGroupAccess(@NotNull DedicatedDxfFileInputStream dxfStream, @NotNull Drawing drawing,
                          @Nullable AcReporter reporter) {
        this.dxfStream = dxfStream;
        // Set before initProgress, which reads it again from the stream.
        this.fileLength = dxfStream.getFileLength();
        initProgress(reporter);
        init(reporter, drawing);
    }

    /**
     * Return the latest read group code
     */
    public short getCode() {
        return code;
    }

    /**
     * Return the GroupType of the latest read group code
     *
     * @return the GroupType for the latest read group code
     */
    @NotNull
    public DxfGroup.GroupType type() {
        return DxfGroup.type(code);
    }

    /**
     * Prevent re-read; the next call to read() will give
     * the same values.  It is only possible to "unread" one level.
     */
    public void unread() {
        reRead = true;
    }

    /*
     * reading part
     */

    /**
     * Read the next pair into the buffers.<br>
     * Comments (group code 999) are passed to the drawing and skipped.
     *
     * @return The group code just read
     * @throws AcException on math or IO errors
     */
    public short read() throws AcException {
        // Groups whose type is not useful, such as comments, are skipped here.
        read(false);
        return code;
    }

    /**
     * Read the next pair into the buffers.<br>
     * Comments (group code 999) are passed to the drawing.
     *
     * @param anyGroup  If {@code false}, a group which is marked as "not useful" (like group codes 999), will not return,
     *                  but the next line of data is read from the stream
     * @throws AcException on math or IO errors
     */
    private void read(boolean anyGroup) throws AcException {
        // An unread group is delivered again without touching the stream or the progress counter.
        if (reRead) {
            reRead = false;
            return;
        }
        try {
            do {
                this.code = dxfStream.read2Lines();
                // Comments are forwarded to the drawing before the skip test, so they are recorded
                // even when skipped.
                if (code == 999) {
                    readState.getDrawing().encounteredComment(dxfStream.getString(Unicode.UC_ISO_1));
                }
            } while (!anyGroup && !DxfGroup.type(code).isUseful());

            // Progress is counted per returned group, not per skipped one.
            if (reporter != null && (--step) < 0) {
                if (fileLength > 0) {
                    reporter.showProgress(dxfStream.getFilePointer(), fileLength);
                } else {
                    reporter.showProgress();
                }
                step = steps;
            }
        } catch (IOException e) {
            throw new AcException(I18n.format("err!Read", e.getMessage(), dxfStream.getLines()));
        } catch (NumberFormatException e) {
            // A bad group code on the very first line means the input is not DXF at all, which is
            // reported separately from a damaged DXF.
            if (dxfStream.getLines() == 1) {
                throw new NoDxfFormatException(e);
            }
            throw new AcException("err!Read", I18n.format("err!InvalidGroup", e.getMessage()), dxfStream.getLines());
        }
    }

    /**
     * Read the next group of any type and create a new DxfGroup with its code and data.
     * This method is similar to {@link #set(DxfReadInterface)}, but the latter does not need to construct an
     * intermediate DxfGroup.
     *
     * @return The new DxfGroup
     * @throws AcException on IO error
     * @throws AcInternalException on unknown GroupType constants for the latest read group code
     * @see #set(DxfReadInterface)
     * @see #read()
     * @see DxfGroup#type(short)
     */
    @NotNull
    public DxfGroup readGroup() throws AcException {
        // Reads with anyGroup true so comments and other non-useful groups are returned as groups
        // too.
        read(true);
        final DxfGroup group = DxfGroup.type(code).createGroup(dxfStream, readState.getDrawing().getCodePage(), code);
        if (group == null) {
            throw new AcInternalException("Unexpected Group type constant " + DxfGroup.type(code)
                + " for group code " + code);
        }
        return group;
    }

    /**
     * Return the latest read group code's value as String
     *
     * @return String with the latest read group code's data
     * @throws AcException on conversion errors
     */
    public String valToString() throws AcException {
        return dxfStream.getString(readState.getDrawing().getCodePage().getMapper());
    }

    /**
     * Return the latest read group code's value as keyword.
     *
     * @return The latest read group code's data as keyword
     * @throws AcException on conversion errors
     */
    public String valToKeyword() throws AcException {
        return dxfStream.getKeyword();
    }

    /**
     * Return the latest read group code's value as double.
     *
     * @return The latest read group code's value as double
     * @throws AcException on conversion errors
     */
    public double valToDouble() throws AcException {
        return dxfStream.getDouble();
    }

    /**
     * Return the latest read group code's value as short.
     *
     * @return The latest read group code's value as short
     * @throws AcException on conversion errors
     */
    public short valToInt16() throws AcException {
        return dxfStream.getInt16();
    }

    /**
     * Return the latest read group code's value as int.
     *
     * @return The latest read group code's value as int
     * @throws AcException on conversion errors
     */
    public int valToInt32() throws AcException {
        return dxfStream.getInt32();
    }

    /**
     * Return the latest read group code's value as long.
     *
     * @return The latest read group code's value as long
     * @throws AcException on conversion errors
     */
    public long valToInt64() throws AcException {
        return dxfStream.getInt64();
    }


    /**
     * Return the latest read group code's value as byte array.
     *
     * @return A byte array with the values of this data group
     * @throws AcException on conversion errors
     */
    public byte[] valToByteArray() throws AcException {
        return dxfStream.getByteArray();
    }

    /**
     * Read entities until the end of the section or until the collector stops the process.
     * The group which ended the reading is kept for the next {@link #read()}.
     *
     * @param entityCollector the AcEntityCollector to feed with {@link AcEntity}s built
     * @throws AcException on conversion or IO errors
     */
    public void readEntities(@NotNull AcEntityCollector entityCollector) throws AcException {
        readEntitiesInternally(entityCollector);
        // The group that ended reading (ENDSEC or the one rejected by the collector) is pushed
        // back so the caller sees it next.
        unread();
    }

    /**
     * Internal version of {@link #readEntities}
     *
     * @param entityCollector the AcEntityCollector to feed with {@link AcEntity}s built
     * @throws AcException on conversion or IO errors
     */
    private void readEntitiesInternally(@NotNull AcEntityCollector entityCollector) throws AcException {
        final Drawing drawing = entityCollector.getDrawing();
        final EntityFactory entityFactory = entityCollector.getEntityFactory();
        AcEntity result = null;
        for(;;) {
            try {
                read();
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    message = e.toString();
                }
                throw new AcException("err!Read", message, dxfStream.getLines());
            }
            // Group 101 handling must run before the group 0 check, since an embedded object is
            // read up to and including the next group 0, which is then processed below.
            if (handlePossibleEmbeddedObject(result)) {
                continue;
            }
            if (code == 0) {
                final AcEntity oldResult = result;
                if (oldResult != null) {
                    // finish this result
                    result = oldResult.specialize(readState, true);

                    // now check if this new result has special sub building instructions
                    AcEntityCollector subEntityCollector = result.getEntityCollector();
                    if (subEntityCollector != null) {
                        // give the current group 0 to the sub entity collector
                        unread();

                        // recursive call
                        readEntitiesInternally(subEntityCollector);
                    }
                    // Finishing happens after any sub entities have been read.
                    readState.finish(result);

                    // the read state may require a further specialization of the entity
                    if (readState.isInNeedOfSpecialization()) {
                        readState.clearInNeedOfSpecialization();
                        result = result.specialize(readState, false);
                    }
                    if (!entityCollector.addEntity(result)) {
                        // the collector stops the process, e.g. because the current block is over
                        return;
                    }
                }
                // Reset before the next entity starts so no group state leaks from the previous
                // one.
                readState.reset();
                String keyword = valToKeyword();
                if ("ENDSEC".equals(keyword)) {
                    return;
                }
                // Groups before the first group 0 are ignored because result is still null.
                result = entityFactory.createEntity(drawing, keyword);
                result.setStartLine(dxfStream.getLines());
                readState.start(result);
            }
            else if (result != null) {
                set(result);

                // the read state may require a further specialization of the entity
                if (readState.isInNeedOfSpecialization()) {
                    readState.clearInNeedOfSpecialization();
                    result = result.specialize(readState, false);
                }
            }
        }
    }

    /**
     * Read the entries of the AcDsData section until "ENDSEC".
     *
     * @param acDsData the AcDsData to feed with {@link AcDsDataEntry}s
     * @throws AcException on conversion or IO errors
     */
    public void readAcDsData(@NotNull AcDsData acDsData) throws AcException {
        readAcDsDataInternally(acDsData);
    }

    /**
     * Internal version of {@link #readAcDsData}
     *
     * @param acDsData the AcDsData to feed with {@link AcDsDataEntry}s
     * @throws AcException on conversion or IO errors
     */
    private void readAcDsDataInternally(@NotNull AcDsData acDsData) throws AcException {
        final Drawing drawing = acDsData.getDrawing();
        final ObjectFactory objectFactory = drawing.getSettings().getObjectFactory();

        AcDsDataEntry result = null;
        for(;;) {
            try {
                read();
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    message = e.toString();
                }
                throw new AcException("err!Read", message, dxfStream.getLines());
            }
            if (code == 0) {
                if (result != null) {
                    // finish this result
                    readState.finish(result);
                    // Entries are added to the drawing only once their terminating group 0 has
                    // been seen.
                    result.addToDrawing();
                }
                readState.reset();
                String keyword = valToKeyword();
                if("ENDSEC".equals(keyword)){
                    return;
                }
                result = objectFactory.createDsDataEntry(drawing, keyword);
                result.setStartLine(dxfStream.getLines());
                readState.start(result);
            }
            else {
                set(result);
            }
        }
    }

    /**
     * Pass the latest read group to the given DxfReadInterface.
     *
     * @param dri the {@link DxfReadInterface} to fill with the value read, may be {@code null}
     * @throws AcException on conversion or IO errors
     */
    private void set(@Nullable DxfReadInterface dri) throws AcException {
        // Group code 0 and negative codes are never passed on; a null target drops the group.
        if (dri != null && code > 0) {
            DxfGroup.GroupType type = DxfGroup.type(code);
            if(type.isUseful()){
                type.readTo(dxfStream, code, readState, dri);
            }
            else{
                Debug.error("Undefined group type: %d", code);
            }
        }
    }

    /**
     * Read all groups that belong to the embedded object currently processed,
     * up to the next group 0.
     *
     * @param embeddedObject the EmbeddedObjectHandler
     * @throws AcException on conversion or IO errors
     */
    private void readEmbeddedObject(@NotNull EmbeddedObjectHandler embeddedObject) throws AcException {
        for(;;) {
            read();
            // if we meet a "0" we're finished with the embedded object
            if (code == 0) {
                return;
            }

            // if the new code is also a group 101 then start a sub object!
            if (handlePossibleEmbeddedObject(embeddedObject)) {
                continue;
            }

            set(embeddedObject);
        }
    }

    /**
     * Check if the current group 101 (if it is one) indicates an embedded object.
     * An embedded object is read completely.
     *
     * @param embeddedObject the current embedded object handler, or {@code null} if there is none
     * @return {@code true} if the current group is a group 101 which is no embedded object marker and
     *         was already handled, {@code false} otherwise
     * @throws AcException on conversion or IO errors
     */
    private boolean handlePossibleEmbeddedObject(@Nullable EmbeddedObjectHandler embeddedObject) throws AcException {
        if (embeddedObject == null) {
            return false;
        }
        if (code == 101) {
            String content = dxfStream.getString(readState.getDrawing().getCodePage().getMapper());
            // the group 101 is not a object marker? Write it as a normal entry
            if(!"Embedded Object".equalsIgnoreCase(content)){
                embeddedObject.setGroup(code, content, readState);
                return true;
            }
            // Embedded objects nest: readEmbeddedObject calls back here for further 101 groups.
            readEmbeddedObject(embeddedObject.startEmbeddedObject(readState));
        }
        return false;
    }

    /**
     * Read all table entries from dxfStream until "ENDTAB" or a terminating entry.
     *
     * @param tableEntryCollector the AcTableEntryCollector to feed with AcTableEntry elements.
     * @throws AcException on conversion or IO errors
     */
    public void readTables(@NotNull AcTableEntryCollector tableEntryCollector) throws AcException {
        final Drawing drawing = tableEntryCollector.getDrawing();
        final ObjectFactory objectFactory = drawing.getSettings().getObjectFactory();

        AcTableEntry result = null;
        Debug.trace("Entering readTables, lines = %0", dxfStream.getLines());
        for(;;) {
            read();
            if (handlePossibleEmbeddedObject(result)) {
                continue;
            }
            if (code == 0) {
                if (result != null) {
                    // finish this result and add to collector
                    readState.finish(result);
                    result.addToCollector(tableEntryCollector);
                }
                readState.reset();
                String keyword = valToKeyword();
                if ("ENDTAB".equals(keyword)) {
                    return;
                }
                result = objectFactory.createTableEntry(drawing, keyword);
                result.setStartLine(dxfStream.getLines());
                // A terminating entry is added and ends the table at once without being finished
                // by the read state.
                if (result.isTerm()) {
                    result.addToCollector(tableEntryCollector);
                    return;
                }
                readState.start(result);
            }
            else {
                set(result);
            }
        }
    }

    /**
     * Read the classes from the dxfStream and write them into the AcClasses.
     *
     * @param acClasses The result classes of this method
     * @throws AcException on conversion or IO errors
     */
    public void readClasses(@NotNull AcClasses acClasses) throws AcException {
        AcClass result = null;
        for(;;) {
            read();
            // Inside CLASSES every group 0 must be CLASS or ENDSEC; anything else aborts reading.
            if (code == 0) {
                String keyword = valToKeyword();
                // try to create a new class
                if ("CLASS".equalsIgnoreCase(keyword)) {
                    result = new AcClass(acClasses.getDrawing());
                    result.setStartLine(dxfStream.getLines());
                    // The class is added before its groups are read and is filled in place
                    // afterwards.
                    acClasses.addClass(result);
                }
                else if ("ENDSEC".equalsIgnoreCase(keyword)) {
                    return;
                }
                else {
                    throw new AcException("err!ClassesNoClass", keyword, dxfStream.getLines());
                }
            } else {
                set(result);
            }
        }
    }

    /**
     * Read the objects until "ENDSEC".
     *
     * @param objects The list to add the read objects to.
     * @throws AcException on conversion or IO errors
     */
    public void readObjects(@NotNull AcObjects objects) throws AcException {
        AcObject result = null;
        final Drawing drawing = objects.getDrawing();
        final ObjectFactory objectFactory = drawing.getSettings().getObjectFactory();
        for(;;) {
            read();
            if (handlePossibleEmbeddedObject(result)) {
                continue;
            }
            if (code == 0) {
                if (result != null) {
                    // finish this result and add to collector
                    readState.finish(result);
                    objects.addObject(result);
                }
                // Unlike the other loops, the keyword check here precedes reset.
                String keyword = valToKeyword();
                if ("ENDSEC".equals(keyword)) {
                    return;
                }
                readState.reset();
                result = objectFactory.createObject(drawing, keyword);
                result.setStartLine(dxfStream.getLines());
                readState.start(result);
            }
            else {
                set(result);
            }
        }
    }

    /**
     * Returns an String containing code and value. Can be used as debug help.
     */
    @Override
    public String toString() {
        try {
            return "#" + code + ":\t'" + dxfStream.getString(readState.getDrawing().getCodePage().getMapper()) + "'";
        } catch (Throwable t) {
            return "#" + code + ":\t???";
        }
    }

    /**
     * Return the current line number.
     */
    public int getLineNr() {
        return dxfStream.getLines();
    }

    /**
     * Returns the drawing that gets filled by this DxfGroupAccess or (after reading) was filled by this DxfGroupAccess.
     */
    @NotNull
    public Drawing getDrawing() {
        return readState.getDrawing();
    }

    @NotNull
    public DxfReadState getReadState() {
        return readState;
    }

    /**
     * Close this DxfGroupAccess. It cannot be used afterwards.
     * <p>
     * Returns all unresolved handle references.
     *
     * @return A Collection of all not-yet set unresolved references.
     */
    @NotNull
    public Collection<Long> close() {
        // Completes the read state before closing so unresolved references are final when
        // returned.
        readState.complete();
        dxfStream.close();
        // Later calls needing the stream will fail; setVersion checks for this.
        dxfStream = null;
        return readState.getUnresolvedReferences(); // empty if everything is good
    }

    /**
     * Set the AutoCAD version used for decoding the stream.
     * Does nothing after this access was closed.
     *
     * @param version the new AutoCAD version
     */
    public void setVersion(@NotNull AcVersion version) {
        if (dxfStream != null) {
            dxfStream.setVersion(version);
        }
    }

    /**
     * Tells whether the current document was ZIPped.
     *
     * @return {@code true} if it was ZIPped, {@code false} otherwise
     */
    public boolean isZipped() {
        return zipped;
    }
}
