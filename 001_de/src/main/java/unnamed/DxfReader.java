/*
 * Reads a DXF stream group by group and fills a Document, one section at a time. Each public read
 * method advances through the DxfStreamReader. When a group 0 names a new object, it builds that
 * object from the document's factories, then hands every following value group to it through
 * dispatchGroup. The shared ReadContext is reset between objects and runs each object's deferred
 * work when the object is released. A single pushed-back flag lets one loop pass the group 0 that
 * ended it on to the next loop. finish() closes the source.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.DrawingException;
import de.torrino.ac.database.DxfClass;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.EntityBase;
import de.torrino.ac.database.PropertyCopier;
import de.torrino.ac.database.EntityHost;
import de.torrino.ac.database.NamedEntity;
import de.torrino.ac.database.ObjectLookup;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.database.PropertyProvider;
import de.torrino.ac.database.TableSet;
import de.torrino.ac.database.SymbolTableRecord;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public class DxfReader {

    /** Source of DXF data */
    private DxfStreamReader source;

    /**
     * Code of the group read last; after pushBack() the next advance() returns this same code
     * without reading.
     */
    protected short groupCode;

    /**
     * Read state of the current document.
     */
    protected ReadContext context;

    /** Receives progress and status messages */
    protected de.torrino.autocad.Messages listener;
    /**
     * Number of groups between progress reports; countdown counts down to the next report.
     */
    private long chunkSize;
    private long countdown;
    /**
     * When set, the next readGroup() call only clears it and leaves groupCode as it is.
     */
    private boolean pushedBack;
    private boolean packed;

    /**
     * Expected input length, used for progress reports.
     * A value <= 0 means it is unknown.
     */
    protected long totalLines = -1;

    /**
     * Links the document to the source, creates the read context and stores the listener. Only
     * when a listener is given does it report the stream format: any bit of 0x7000 in the file
     * type reports packing, and bit 0x1000 also marks the reader as packed.
     */
    private void applyHeader(
            de.torrino.autocad.Messages listener,
            Document target) {
        target.setSourceFile(source.getContext());
        context = new ReadContext(target);
        this.listener = listener;
        if (listener != null) {
            int fileType = source.getFileType();
            if ((fileType & 0x7000) != 0) {
                listener.translate("msgPacked");
                if ((fileType & 0x01000) != 0) {
                    packed = true;
                }
            }
            if (source.isBinary()) {
                listener.translate("msgBinary");
            }
            BomWarning bom = source.getBom();
            if (bom != null) {
                listener.warn("warnBOM", bom);
            }
        }
    }

    /**
     * Spreads progress reports over the input. With 100000 lines, 100000 / 200 = 500 is above 10
     * and becomes 50, so a report follows about every 50 groups. With 1000 lines, 5 is not above
     * 10 and gives 1. If the length is unknown and a listener is present, done() is sent at once
     * and then about every 100000 groups.
     */
    private void initProgress(de.torrino.autocad.Messages listener) {
        totalLines = source.getLength();
        if (totalLines > 0) {
            chunkSize = totalLines / 200;
            if (chunkSize > 10) {
                chunkSize = chunkSize / 10;
            } else {
                chunkSize = 1;
            }
            countdown = chunkSize;
        }
        else if (listener != null) {
            listener.done();
            countdown = chunkSize = 100000;
        }
    }

    /**
     * Creates a new DXF reader for the given stream.
     *
     * @param in the input stream.
     * @param length length of input.
     * @param target the AutoCAD Document to be filled.
     */
    public DxfReader(InputStream in, long length,
            Document target, de.torrino.autocad.Messages listener)
            throws de.torrino.autocad.AppException {
        this(new DxfStreamReader(in, length, target.getSourceFile(), false),
                target, listener);
    }

    /**
     * Creates a new DXF reader for the given stream source.
     *
     * @param source the stream source
     * @param target the AutoCAD Document to be filled.
     */
    public DxfReader(DxfStreamReader source,
            Document target,
            de.torrino.autocad.Messages listener) {
        this.source = source;
        this.totalLines = source.getLength();
        // Progress is set up before applyHeader(), which creates the context that every read uses,
        // so no read can happen before the constructor ends.
        initProgress(listener);
        applyHeader(listener, target);
    }

    public short getGroupCode() {
        return groupCode;
    }

    public void pushBack() {
        pushedBack = true;
    }

    /**
     * Advance the read pointer to the next data group.
     */
    public short advance() throws de.torrino.autocad.AppException {
        readGroup(false);
        return groupCode;
    }

    private void readGroup(boolean useReference) throws de.torrino.autocad.AppException {
        if (pushedBack) {
            pushedBack = false;
            return;
        }
        try {
            do {
                groupCode = source.readGroupCode();
                if (groupCode == 999) {
                    // comment group
                    context.getDocument().addIgnoredEntity(source.readText(de.torrino.ac.fonts.FontFormatType.STANDARD));
                }
            } while (!useReference && !GroupValue.typeOf(groupCode).hasValue());
            if (listener != null) {
                // countdown drops below zero after chunkSize + 1 groups. The report gives the
                // stream position only when the length is known; otherwise it calls done().
                if (--countdown < 0) {
                    if (totalLines > 0) {
                        listener.onProgress(source.getPosition(), totalLines);
                    } else {
                        listener.done();
                    }
                    countdown = chunkSize;
                }
            }
        } catch (IOException ioe) {
            throw new de.torrino.autocad.AppException(I18n.format("err!Read",
                    ioe.getMessage(),
                    source.getLineCount()));
        } catch (NumberFormatException nfe) {
            if (source.getLineCount() == 1) {
                throw new DrawingException(nfe);
            }
            throw new de.torrino.autocad.AppException("err!Read",
                    I18n.format("err!InvalidGroup", nfe.getMessage()),
                    source.getLineCount());
        }
    }

    /**
     * Reads a group in object form from the next position in the stream.
     */
    public GroupValue readObject() throws de.torrino.autocad.AppException {
        // The code is read with useReference so that no group type is skipped; the value is then
        // decoded in the text format of the document's code page.
        readGroup(true);
        GroupValue group = GroupValue.typeOf(groupCode).decode(
            source,
                getTextFormat(),
            groupCode);
        if (group == null) {
            throw new de.torrino.ac.AcRuntimeException("Unexpected Group type constant " +
                    GroupValue.typeOf(groupCode) +
                    " for group code " + groupCode);
        }
        return group;
    }

    /** Reads string value of next group in stream */
    public String readString() throws de.torrino.autocad.AppException {
        return source.readText(getTextFormat());
    }

    /** Reads string value of next group in stream */
    public String readRawString() throws de.torrino.autocad.AppException {
        return source.readString();
    }

    /** Reads double */
    public double readDouble() throws de.torrino.autocad.AppException {
        return source.readDouble();
    }

    /** Reads short value of next group in stream */
    public short readShort() throws de.torrino.autocad.AppException {
        return source.readCode();
    }

    public int readInt() throws de.torrino.autocad.AppException {
        return source.readInt();
    }

    public byte[] readBytes() throws de.torrino.autocad.AppException {
        return source.readBytes();
    }

    /**
     * Reads entities into the given container, nested ones recursively.
     */
    public void readEntities(
        EntityHost target
        )
        throws de.torrino.autocad.AppException {
        // The recursive reading ends on ENDSEC or when a container refuses an entity. pushBack()
        // then makes the caller's next advance() return the last group code again.
        readEntitiesSection(target);
        pushBack(); // the last group read is returned again by the next read
    }

    /**
     * Builds one entity per group 0. The name after the 0 selects the class through the host's
     * factory, and the groups that follow are dispatched to that entity until the next group 0
     * completes it. A completed entity that hosts others (getPickInfo() not null) reads them
     * recursively into that host before it is released and added. When add() returns false the
     * loop ends with the next entity's name still unread; in a nested call, the enclosing loop
     * reads that name at its own reset step.
     */
    private void readEntitiesSection(
        EntityHost target
        )
        throws de.torrino.autocad.AppException {
        Document document = target.getContext();
        ObjectLookup entityBuilder = target.getEntityFactory();
        AcadEntity rcval = null;
        while (true) {
            try {
                advance();
            } catch (Exception ex) {
                String msg = ex.getMessage();
                if (msg == null) {
                    msg = ex.toString();
                }
                throw new de.torrino.autocad.AppException("err!Read", msg,
                        source.getLineCount());
            }
            // Embedded-object groups are handled first. After an embedded body, the group 0 that
            // ended it is handled in the same pass by the branch below.
            if (handleEmbeddedObject(rcval)) {
                // nothing to do
            } else if (groupCode == 0) {
                if (rcval != null) {
                    // true is passed for the first load, and the returned object replaces the
                    // current one.
                    rcval = rcval.loadEntity(context, true);
                    EntityHost block = rcval.getPickInfo();
                    if (block != null) {
                        pushBack(); // the nested section starts with the current group
                        readEntitiesSection(block);
                    }
                    context.release(rcval);
                    // A handler can set the context marker while it reads; the marker is cleared
                    // here and the entity is loaded again with false.
                    if (context.isInSection()) {
                        context.exitSection();
                        rcval = rcval.loadEntity(context, false);
                    }
                    if (!target.add(rcval)) {
                        return;
                    }
                }
                // Reset runs any deferred actions still pending and clears attributes before the
                // next name is read, so nothing carries over from one entity to the next.
                context.reset();
                String track = source.readString();
                if ("ENDSEC".equals(track)) {
                    break;
                }
                // The line number is recorded after the name has been read, and applyTo() calls
                // onStart() on the new entity.
                rcval = entityBuilder.createEntity(document, track);
                rcval.setLineNumber(source.getLineCount());
                context.applyTo(rcval);
            } else if (rcval != null) {
                dispatchGroup((GroupHandler)rcval);
                if (context.isInSection()) {
                    context.exitSection();
                    rcval = rcval.loadEntity(context, false);
                }
            }
        }
    }
    
    /**
     * Reads blocks into the given target up to the end of the section.
     */
    public void readBlocks(
        AcDsDataSection target
        )
        throws de.torrino.autocad.AppException {
        readBlocksSection(target);
    }

    /**
     * Works like the entity loop but without embedded objects or nesting. Each finished block is
     * released and then reset, and groups that come before the first group 0 go to a null handler,
     * which receives nothing.
     */
    private void readBlocksSection(
        AcDsDataSection target
        )
        throws de.torrino.autocad.AppException {
        Document document = target.getContext();
        PropertyProvider blockBuilder =
            document.getPropertyProvider();
        NamedEntity rcval = null;
        while (true) {
            try {
                advance();
            } catch (Exception ex) {
                String msg = ex.getMessage();
                if (msg == null) {
                    msg = ex.toString();
                }
                throw new de.torrino.autocad.AppException("err!Read", msg,
                        source.getLineCount());
            }
            if (groupCode == 0) {
                if (rcval != null) {
                    context.release(rcval);
                    rcval.resetState();
                }
                context.reset();
                String track = source.readString();
                if ("ENDSEC".equals(track)) {
                    break;
                }
                rcval = blockBuilder.createValue(document, track);
                rcval.setLineNumber(source.getLineCount());
                context.applyTo(rcval);
            } else {
                // read properties
                dispatchGroup(rcval);
            }
        }
    }

    /** Passes the value of the current group to the handler */
    private void dispatchGroup(GroupHandler rcval)
            throws de.torrino.autocad.AppException {
        // Group 0 and negative codes are never dispatched, because callers treat group 0 as the
        // start of the next object; a null handler receives nothing.
        if (rcval != null && groupCode > 0) {
            GroupType type = GroupValue.typeOf(groupCode);
            if (type.hasValue()) {
                type.readTo(source, groupCode, context, rcval);
            } else {
                de.torrino.util.debug.Debug.warn("Undefined group type: %d", groupCode);
            }
        }
    }

    /**
     * Feeds groups to the embedded copy until a group 0 appears, leaving that code in groupCode
     * for the loop that called handleEmbeddedObject().
     */
    private void readEntityBody(PropertyCopier rcval)
            throws de.torrino.autocad.AppException {
        while (true) {
            advance();
            if (groupCode == 0) {
                return;
            }
            if (!handleEmbeddedObject(rcval)) {
                dispatchGroup((GroupHandler)rcval);
            }
        }
    }

    /**
     * Returns true only when a 101 group is not an embedded-object marker; that text is then
     * passed on as an ordinary string. For an "Embedded Object" marker, in any case, the body goes
     * to the copy made by copyWith() and false is returned, so the caller continues with the group
     * 0 that ended the body. Any other group code returns false without its value being read.
     */
    private boolean handleEmbeddedObject(PropertyCopier rcval)
        throws de.torrino.autocad.AppException {
        if (rcval == null) {
            return false;
        }
        if (groupCode == 101) {
            String objName = source.readText(getTextFormat());
            if ("Embedded Object".equalsIgnoreCase(objName)) {
                // read up to the next group 0, which the caller handles
                readEntityBody(rcval.copyWith(context));
            } else {
                rcval.onString(groupCode, objName, context);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads table records into the target up to ENDTAB.
     */
    public void readTables(
        TableSet target
        )
        throws de.torrino.autocad.AppException {
        // Reads records until ENDTAB. A record that reports itself as a terminator is handed to
        // the table and ends the loop without being started or released. Values before the first
        // record are dropped, because the record is still null.
        Document document = target.getContext();
        PropertyProvider tableBuilder =
            document.getPropertyProvider();
        SymbolTableRecord tableRec = null;
        Debug.trace("Entering readTables, lines = %0", source.getLineCount());
        while (true) {
            advance();
            if (handleEmbeddedObject(tableRec)) {
                // nothing to do
            } else if (groupCode == 0) {
                if (tableRec != null) {
                    context.release(tableRec);
                    tableRec.accept(target);
                }
                context.reset();
                String track = source.readString();
                if ("ENDTAB".equals(track)) {
                    break;
                }
                tableRec = tableBuilder.createSlot(document, track);
                tableRec.setLineNumber(source.getLineCount());
                if (tableRec.isTerminator()) {
                    tableRec.accept(target);
                    break;
                } else {
                    context.applyTo(tableRec);
                }
            } else {
                dispatchGroup((GroupHandler)tableRec);
            }
        }
    }

    /**
     * Each CLASS group 0 adds a new class to the table before its values are read, and later
     * groups go to the latest class. Names are matched without regard to case and without
     * code-page decoding; any name other than CLASS or ENDSEC stops reading with an error.
     */
    public void readClasses(DxfClassTable target)
            throws de.torrino.autocad.AppException {
        DxfClass clasVal = null;
        while (true) {
            advance();
            if (groupCode == 0) {
                String track = readRawString();
                if ("CLASS".equalsIgnoreCase(track)) {
                    clasVal = new DxfClass(target.getContext());
                    clasVal.setLineNumber(source.getLineCount());
                    target.add(clasVal);
                } else if ("ENDSEC".equalsIgnoreCase(track)) {
                    break;
                } else {
                    throw new de.torrino.autocad.AppException("err!ClassesNoClass", track,
                            source.getLineCount());
                }
            } else {
                dispatchGroup(clasVal);
            }
        }
    }

    /**
     * Each finished object is passed to setRootDictionary() after it is released. Unlike the other
     * loops, this one does not reset the context when ENDSEC ends the section.
     */
    public void readObjects(ObjectsSection target)
            throws de.torrino.autocad.AppException {
        EntityBase<?> rcval = null;
        Document document = target.getContext();
        PropertyProvider objectBuilder =
            document.getPropertyProvider();
        while (true) {
            advance();
            if (handleEmbeddedObject(rcval)) {
                // nothing to do
            } else if (groupCode == 0) {
                if (rcval != null) {
                    context.release(rcval);
                    target.setRootDictionary(rcval);
                }
                String track = source.readString();
                if ("ENDSEC".equals(track)) {
                    break;
                } else {
                    context.reset();
                    rcval = objectBuilder.createHandle(document, track);
                    rcval.setLineNumber(source.getLineCount());
                    context.applyTo(rcval);
                }
            } else {
                dispatchGroup((GroupHandler)rcval);
            }
        }
    }

    @Override
    public String toString() {
        try {
            // Reads the current value as text for display; any failure, errors included, gives ???
            // in place of the value.
            return "#" + groupCode + ":\t'" +
                    source.readText(getTextFormat()) + "'";
        } catch (Throwable e) {
            return "#" + groupCode + ":\t???";
        }
    }

    /**
     * Request current line number.
     * This information is valuable to error reporting.
     */
    public int getLineNumber() {
        return source.getLineCount();
    }

    /**
     * Request the document being filled.
     */
    public Document getDocument() {
        return context.getDocument();
    }

    /**
     * Request read context.
     */
    public ReadContext getCodecState() {
        return context;
    }

    /**
     * Finishes reading and closes the source.
     *
     * @return ids of objects that were referenced but never registered
     */
    public Collection<Long> finish() {
        // The context finishes first, running remaining deferred actions and then the finalizers
        // in order. Once the source is set to null, the read methods cannot be used and
        // attachListener() does nothing. The result is the key set of the context's pending
        // references.
        context.finish();
        source.close();
        source = null;
        return context.getPendingIds();
    }

    /**
     * Passes the given target format to the source while it is still open.
     *
     * @param options the target format.
     */
    public void attachListener(DrawingVersion options) {
        if (source != null) {
            source.applyOptions(options);
        }
    }

    public boolean isPacked() {
        return packed;
    }

    /**
     * The text format of the document's code page, for decoding strings.
     */
    private FontFormat getTextFormat() {
        // Looked up on every call, so a code page set on the document while reading applies to all
        // later strings.
        return FontFormatType.of(context.getDocument().getCodePage().getDecoder());
    }
}
