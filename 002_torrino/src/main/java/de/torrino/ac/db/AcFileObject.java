package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.ModelBackReferenceLostRuntimeException;
import de.torrino.ac.db.eed.AcExtendedEntityData;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfGroupWriter;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.util.IReference;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Common base class for all objects of a drawing.
 * <p>
 * These have the following things in common:
 * <ul>
 * <li>
 * They remember the drawing they are a part of.
 * <li>
 * They may carry extended entity data.
 * </ul>
 */
public abstract class AcFileObject
implements AcInterface
{
    /** Tag marking that an {@link AcFileObject} does not have a description. */
    public static final String TAG_NO_DESCRIPTION = "AcFileObject.NO_DESCRIPTION";
    /**
     * Orders objects by the line they started on in the read file. Objects created in code have
     * start line 0, so they sort before every object that was read.
     */
    public static final Comparator<AcFileObject> BY_STARTLINE_COMPARATOR = (one,two) -> Integer.compare(one.startLine, two.startLine);

    /**
     * Special value meaning we want an empty string.
     */
    public static final String AUTOCAD_CLASS_UNUSED = "";

    /**
     * Binary data collector key for binary groups with code 310.
     */
    protected static final String BINARY_COLLECTOR_KEY = "BINARY_310";

    /** Group code of the subclass marker. */
    public static final short SUBCLASS_MARKER_GROUP = 100;
    /** Start of a grouping. */
    public static final String GROUPING_START = "{";
    /** End of a grouping. */
    public static final String GROUPING_END_TAG = "}";
    /** Group code used for groupings. */
    public static final short GROUPING_CODE = 102;
    /** Group closing a grouping. */
    @NotNull
    public static final DxfGroup GRP_GROUPING_END = new DxfStringGroup(GROUPING_CODE, GROUPING_END_TAG);
    /** Group code marking an embedded object. */
    public static final short GROUPING_EMBEDDED = 101;
    /** Marker text of an embedded object. */
    public static final String EMBEDDED_OBJECT_MARK = "Embedded Object";
    /** Group marking an embedded object. */
    public static final DxfGroup GRP_EMBEDDED_OBJECT = new DxfStringGroup(GROUPING_EMBEDDED, EMBEDDED_OBJECT_MARK);

    private static final String APPID_ACAD_REACTORS = "ACAD_REACTORS";
    /**
     * The start tags are the grouping start followed by the application ID, giving
     * "{ACAD_REACTORS" and "{ACAD_XDICTIONARY". Both groupings close with the same "}" tag that
     * GRP_GROUPING_END carries.
     */
    public static final String ACAD_REACTORS_START_TAG = GROUPING_START + APPID_ACAD_REACTORS;
    public static final String ACAD_REACTORS_END_TAG = GROUPING_END_TAG;
    public static final String APPID_ACAD_XDICTIONARY = "ACAD_XDICTIONARY";
    public static final String ACAD_XDICTIONARY_START_TAG = GROUPING_START + APPID_ACAD_XDICTIONARY;
    public static final String ACAD_XDICTIONARY_END_TAG = GROUPING_END_TAG;

    /**
     * The drawing is held only through its back reference. getDrawing() throws once this reference
     * no longer yields a drawing.
     */
    @NotNull
    private final IReference<Drawing> drawingRef;

    /**
     * The start line of the object as read from a file.
     * <p>
     * Zero means "we created this one".
     */
    private int startLine;

    /**
     * Extended entity data.
     * We create this object only when needed.
     */
    private AcExtendedEntityData eed;

    static
    {
        // Runs once when the class is loaded, so the bundle is registered with I18n before any
        // instance exists and before getLocalizedDescription() is first called.
        I18n.addAppResourceBase("de.torrino.ac.db.CaffDictResourceBundle");
    }

    /**
     * A new object keeps start line 0, which marks it as created rather than read. No EED is
     * allocated until a group or call needs it.
     */
    protected AcFileObject(@NotNull final Drawing drawing)
    {
        this.drawingRef = drawing.getDrawingBackReference();
    }

    /**
     * Builds a separate AcExtendedEntityData from the source's EED instead of sharing the
     * instance. The start line is kept, so the copy reports the source's position in the file.
     */
    protected AcFileObject(@NotNull final AcFileObject source, @NotNull final Drawing drawing)
    {
        this.drawingRef = drawing.getDrawingBackReference();
        this.eed = source.eed != null ? new AcExtendedEntityData(source.eed) : null;
        this.startLine = source.startLine;
    }

    /**
     * Copy the extended entity data of another object using the given clone context.
     *
     * @param source the original
     * @param context the clone context
     */
    protected void deepCopyFrom(@NotNull final AcFileObject source, @NotNull final CloneContext context)
    {
        // If the source has no EED, any EED this object already has is left in place rather than
        // cleared.
        if (source.eed != null)
        {
            this.eed = new AcExtendedEntityData(source.eed, context);
        }
    }

    /**
     * Return the {@link Drawing} this object is a part of.
     *
     * @return the drawing
     */
    @NotNull
    public Drawing getDrawing()
    {
        final Drawing drawing = this.drawingRef.get();
        // A lost back reference surfaces as ModelBackReferenceLostRuntimeException, so callers
        // never receive null.
        if (drawing == null)
        {
            throw new ModelBackReferenceLostRuntimeException();
        }
        return drawing;
    }

    /**
     * Return whether this object needs a class registration for the given version.
     *
     * @param version the version to check for
     * @return <code>true</code> if a class registration is needed
     */
    protected abstract boolean needsClassRegister(@NotNull AcVersion version);

    /**
     * Return the name of the application of this object.
     * By default this is {@link AcClasses#getAcadApplicationName(AcVersion)}.
     *
     * @param version the version to check for
     * @return the application name
     */
    @Override
    @NotNull
    public String getApplicationName(@NotNull final AcVersion version)
    {
        return AcClasses.getAcadApplicationName(version);
    }

    /**
     * Return if this object is an actual entity (<code>true</code>) or not
     * (<code>false</code>).
     *
     * @return <code>true</code> if this object is an entity at all
     */
    @Override
    public boolean isAnEntity()
    {
        return false;
    }

    /**
     * Return {@link CapabilityFlags capability flags} of this object.  By default, no capabilities are set. 
     *
     * @return capability flags to set, default none
     */
    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags()
    {
        return CapabilityFlags.NONE;
    }

    public int getStartLine()
    {
        return this.startLine;
    }

    /**
     * Set the start line.
     * @param startLine the new start line
     */
    public void setStartLine(final int startLine)
    {
        this.startLine = startLine;
    }

    /**
     * Return the type of the object, as the CAD world knows it.
     *
     * @return the object type as a String
     */
    @NotNull
    public abstract String getObjectType();

    /**
     * Provide a simple representation of this object.
     *
     * @return a simple String representation
     */
    @Override
    public String toString()
    {
        return toString(this);
    }

    /**
     * Return a string representation of a single {@link AcFileObject}.
     *
     * @param ident the object
     * @return a string representation
     */
    @NotNull
    public static String toString(@NotNull final AcFileObject ident)
    {
        final int sl = ident.getStartLine();
        // A "LINE" read at line 120 gives "LINE@120". Objects with start line 0, or a negative
        // one, show only the type.
        return sl > 0
                ? ident.getObjectType() + "@" + sl
                : ident.getObjectType();
    }

    /**
     * Gives a localized representation of this object description.
     * The object type is used as a key into the CAFF-Dict resource files.
     *
     * @return the localized description
     * @see #TAG_NO_DESCRIPTION
     */
    @NotNull
    public String getLocalizedDescription()
    {
        return CaffDictResourceBundle.resolve(this.getObjectType());
    }

    /**
     * Add two byte arrays to a third.
     *
     * @param dataArray if <code>null</code>, acts as empty array
     * @param add       if <code>null</code>, acts as empty array
     * @return the combined byte array
     */
    @Nullable
    protected static byte[] addBinaryData(@Nullable final byte[] dataArray, @Nullable final byte[] add)
    {
        // If one array is null, the other is returned as the same instance, not a copy. If both
        // are null, the result is null.
        if (dataArray == null || add == null)
        {
            // nothing to combine
            return add != null ? add : dataArray;
        }

        // Both arrays are present here. With 3 bytes in dataArray and 2 in add, the result is a
        // new 5-byte array holding the first array's bytes, then the second's.
        final byte[] rval = new byte[dataArray.length + add.length];

        System.arraycopy(dataArray, 0, rval, 0, dataArray.length);
        System.arraycopy(add, 0, rval, dataArray.length, add.length);

        return rval;
    }

    /**
     * Do anything you want to do before first reading this object from a DXF file, but after connecting
     * the object to a Drawing.
     * Default is to do nothing special.
     * <p>
     * NOTE: if you don't want to have this object added to the drawing in any form, this method should return
     * <code>false</code>. Otherwise (or in the case of doubt) <code>true</code> should be returned.
     *
     * @param state the current {@link DxfReadState}
     * @return <code>true</code> if the object should be connected to the drawing and then read; <code>false</code> to abort reading
     */
    public boolean startReading(@NotNull final DxfReadState state)
    {
        return true;
    }

    /**
     * Set the value of a double type group.
     *
     * @param key    the group code
     * @param value  the double value
     * @param state  the current read state
     * @return <code>true</code> if the entry could be handled
     */
    @Override
    public boolean setGroup(final short key, final double value, @NotNull final DxfReadState state)
    {
        // Codes below 1000 are rejected at this level. Codes from 1000 on go to the EED, which is
        // created by the first such group.
        return key >= 1000 && requireEED().setGroup(key, value, state);
    }

    /**
     * Set the value of a short type group.
     *
     * @param key   the group code
     * @param value the short value
     * @param state the current read state
     * @return <code>true</code> if the entry could be handled
     */
    @Override
    public boolean setGroup(final short key, final short value, @NotNull final DxfReadState state)
    {
        return key >= 1000 && requireEED().setGroup(key, value, state);
    }

    /**
     * Set the value of an integer type group.
     *
     * @param key   the group code
     * @param value the integer value
     * @param state the current read state
     * @return <code>true</code> if the entry could be handled
     */
    @Override
    public boolean setGroup(final short key, final int value, @NotNull final DxfReadState state)
    {
        return key >= 1000 && requireEED().setGroup(key, value, state);
    }

    /**
     * Set the value of a long type group.
     * By default this is not handled.
     * @param key   the group code
     * @param value the long value
     * @param state the current read state
     * @return <code>true</code> if the entry could be handled
     */
    @Override
    public boolean setGroup(final short key, final long value, @NotNull final DxfReadState state)
    {
        // Long groups are never accepted at this level, not even with codes from 1000 on.
        return false;
    }

    /**
     * Set the value of a String type group.
     *
     * @param key    the group code
     * @param value  the string value
     * @param state  the current read state
     * @return <code>true</code> if the entry could be handled
     */
    @Override
    public boolean setGroup(final short key, @NotNull final String value, @NotNull final DxfReadState state)
    {
        // Group 1001 opens an EED application block. It clears the current class in the read state
        // and creates the EED if needed. Other codes from 1000 on are accepted only once an EED
        // exists, i.e. after a 1001 group; before that they fall through and are rejected.
        if (key == 1001)
        {
            state.setCurrentAutocadClass(null);
            return requireEED().setGroup(key, value, state);
        }
        else if (key >= 1000 && this.eed != null)
        {
            return this.eed.setGroup(key, value, state);
        }
        else if (key == 100)
        {
            // The subclass marker becomes the current class of the read state until the next
            // marker or a 1001 group.
            state.setCurrentAutocadClass(value);
            return true;
        }

        return false;
    }

    /**
     * Set the value of a binary data group.
     * <p>
     * Groups with code 310 are forwarded to the binary data collector registered for this object,
     * codes from 1000 on go to the extended entity data.
     *
     * @param key    the group code
     * @param more   the data to add to the existing data block
     * @param state  the {@link DxfReadState} which gives various context info
     * @return <code>true</code> if the entry could be handled
     */
    @Override
    public boolean setGroup(final short key, @NotNull final byte[] more, @NotNull final DxfReadState state)
    {
        switch (key)
        {
            // Binary chunks with code 310 go to the collector registered as finish read resolver
            // under BINARY_COLLECTOR_KEY. Without such a collector, or if the collector refuses
            // the bytes, the group is reported as unhandled.
            case 310:
                final BinaryDataCollector collector = (BinaryDataCollector)state.getFinishReadResolver(this, BINARY_COLLECTOR_KEY);
                return null != collector && collector.addBytes(more);
            default:
                // Unlike string groups, binary groups from code 1000 on create the EED if it is
                // missing.
                return key >= 1000 && requireEED().setGroup(key, more, state);
        }
    }

    /**
     * Do anything you want to do after having read this object from a DXF file.
     * Default is to run the finish read resolvers and finish reading the extended entity data.
     * <p>
     * NOTE: if you don't want to have this object added to the drawing in any form, this method should return
     * <code>false</code>. Otherwise (or in the case of doubt) <code>true</code> should be returned.
     *
     * @param state the current {@link DxfReadState}
     * @return <code>true</code> if the object should be connected to the drawing; <code>false</code>
     *   otherwise
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState state)
    {
        // Resolvers run before the EED is finished. Binary collectors are registered as resolvers,
        // so their run() fires here and delivers any incomplete data. The result is false only if
        // the EED rejects finishing.
        state.runFinishReadResolvers(this);
        return this.eed == null || eed.finishRead(state);
    }

    /**
     * Internal (for fellow objects) method to check for extended entity data, and to create the thing if needed.
     *
     * @return an existing {@link AcExtendedEntityData} object, a new one
     */
    @Deprecated
    @NotNull
    protected AcExtendedEntityData provideEED()
    {
        return requireEED();
    }

    /**
     * Creates the EED lazily; after this call the field is never null.
     */
    @NotNull
    protected AcExtendedEntityData requireEED()
    {
        if (this.eed == null)
        {
            this.eed = new AcExtendedEntityData();
        }
        return this.eed;
    }

    /**
     * Write the {@link AcExtendedEntityData EED} (if present).
     *
     * @param out the ExtendedDxfWriter to write to
     * @throws AcException if an exception occurred
     */
    protected void writeEED(@NotNull final ExtendedDxfWriter out)
        throws AcException
    {
        if (this.eed != null)
        {
            eed.write(out);
        }
    }

    /**
     * Returns null when there is no EED, otherwise the live instance held by this object.
     */
    @Nullable
    public AcExtendedEntityData getEED()
    {
        return eed;
    }

    /**
     * Set the {@link AcExtendedEntityData EED} of this object to a copy of the
     * EED of another object of the same drawing.
     *
     * @param source the object to re-create EED from, or delete _my_ EED if they are <code>null</code>
     * @throws AcRuntimeException if source and destination are connected to different drawing
     */
    protected void setEEDFrom(@NotNull final AcFileObject source)
    {
        // Throws before touching the EED if the drawings differ. A source without EED clears this
        // object's EED. Copies use the drawing's flat clone context.
        checkSameDrawing(source);
        if (source.eed != null)
        {
            this.eed = new AcExtendedEntityData(source.eed, getFlatCloneContext());
        }
        else
        {
            this.eed = null;
        }
    }

    /**
     * Completely remove all EED for this object.
     */
    public void clearEED()
    {
        this.eed = null;
    }

    /**
     * Remove all EED for a given application ID.
     *
     * @param appId the application name to wipe EED for.
     */
    public void clearEED(@NotNull final String appId)
    {
        if (this.eed != null)
        {
            this.eed.clearAppid(appId);
        }
    }

    /**
     * Find the root entry of the EED with a given name.
     *
     * @param name the application name to find
     * @return the root {@link RootExtendedDataEntry} of the application with the given name.
     *   <code>null</code> if there is no EED for this application connected to this object
     */
    @Nullable
    public RootExtendedDataEntry getExtendedData(@NotNull final String name)
    {
        return this.eed != null ? this.eed.getRootEntry(name) : null;
    }

    /**
     * Find the root entry of the EED with a given {@link AcAppId application name}.
     *
     * @param name the application name to find
     * @return the root {@link RootExtendedDataEntry} of the application with the given name;
     *  <code>null</code> if there is no EED for this application connected to this object
     */
    @Nullable
    public RootExtendedDataEntry getExtendedData(@NotNull final AcAppId name)
    {
        return getExtendedData(name.getName());
    }

    /**
     * Add another root extended entry to the existing ones.
     * This does not test for duplicates!
     *
     * @param entry an additional root extended data entry
     */
    public void addRootExtendedDataEntry(@NotNull final RootExtendedDataEntry entry)
    {
        // The same application ID can end up here more than once. setRootExtendedDataEntry()
        // avoids that by clearing first.
        requireEED().addRootEntry(entry);
    }

    /**
     * Set the application data for a root entry.
     * If any other data for this application has existed, it will be removed.
     *
     * @param entry an additional or replacement root extended data entry
     */
    public void setRootExtendedDataEntry(@NotNull final RootExtendedDataEntry entry)
    {
        // Clearing must come first, so that the new entry replaces all existing data of its
        // application instead of sitting next to it.
        clearEED(entry.getApplicationID());
        addRootExtendedDataEntry(entry);
    }


    /**
     * Helper method: create a deep copy of a byte array.
     *
     * @param original the array to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static byte[] copy(@Nullable final byte[] original)
    {
        if (original != null)
        {
            final byte[] rval = new byte[original.length];
            System.arraycopy(original, 0, rval, 0, original.length);
            return rval;
        }
        else
        {
            return null;
        }
    }

    /**
     * Helper method: create a deep copy of a double array.
     *
     * @param original the array to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static double[] copy(@Nullable final double[] original)
    {
        if (original != null)
        {
            final double[] rval = new double[original.length];
            System.arraycopy(original, 0, rval, 0, original.length);
            return rval;
        }
        else
        {
            return null;
        }
    }

    /**
     * Helper method: create a copy of a {@link Point3D}.
     *
     * @param original the point to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static Point3D copy(@Nullable final IPoint3D original)
    {
        if (original != null)
        {
            return new Point3D(original);
        }
        else
        {
            return null;
        }
    }

    /**
     * Helper method: create a copy of a {@link Point2D}.
     *
     * @param original the point to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static Point2D copy(@Nullable final IPoint2D original)
    {
        if (original != null)
        {
            return new Point2D(original);
        }
        else
        {
            return null;
        }
    }

    /**
     * Helper method: create a copy of a {@link Vector3D}.
     *
     * @param original the vector to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static Vector3D copy(@Nullable final IVector3D original)
    {
        if (original != null)
        {
            return new Vector3D(original);
        }
        else
        {
            return null;
        }
    }

    /**
     * Helper method: create a copy of a {@link Vector2D}.
     *
     * @param original the vector to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static Vector2D copy(@Nullable final IVector2D original)
    {
        if (original != null)
        {
            return new Vector2D(original);
        }
        else
        {
            return null;
        }
    }

    /**
     * Helper method: create a copy of an {@link AcEntityCollection entity collection}.
     *
     * @param <T> the entity type
     * @param original the collection to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static <T extends AcEntity<T>> AcEntitySet<T> copy(@Nullable final AcEntityCollection<T> original)
    {
        return original != null ? new AcEntityCollection<T>(original) : null;
    }

    /**
     * Helper method: create a clone of an {@link AcEntity}.
     *
     * @param <T> the entity type
     * @param original the entity to clone
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static <T extends AcEntity<T>> T copy(@Nullable final T original)
    {
        return original != null ? original.getClone() : null;
    }

    /**
     * Helper method: create a flat copy of a list.
     */
    @Nullable
    public static <T> List<T> flatCopy(@Nullable final List<T> original)
    {
        // Only the list is new; its elements are shared with the original.
        if (original == null)
        {
            return original;
        }
        else
        {
            return new ArrayList<T>(original);
        }
    }

    /**
     * Helper method: create a copy of a List of {@link Point3D} objects.
     *
     * @param original the list to copy
     * @return a copy of the original, or <code>null</code> if <code>null</code> was passed
     */
    @Nullable
    public static List<Point3D> point3dCopy(@Nullable final List<Point3D> original)
    {
        if (original == null)
        {
            return original;
        }
        else
        {
            // Each point is copied, so changing a point in the result does not touch the original
            // list's points.
            final List<Point3D> rval = new ArrayList<Point3D>(original.size());
            for (final Point3D point : original)
            {
                rval.add(new Point3D(point));
            }
            return rval;
        }
    }

    @Nullable
    public static <T> KeywordMapping<T> copy(@Nullable final KeywordMapping<T> original)
    {
        if (null == original)
        {
            return null;
        }
        else
        {
            return new KeywordMapping<T>(original);
        }
    }

    /**
     * DXF helper: write the class DXF marker. Sends a Group code 100 if the
     * version is R13 or newer.
     * @param out the ExtendedDxfWriter to write to
     * @param marker the marker string to write; for null or {@link #AUTOCAD_CLASS_UNUSED blank markers} nothing is written
     * @throws AcException if some exception occurred (probably I/O error)
     */
    public static void writeSubclassMarker(@NotNull final ExtendedDxfWriter out, @Nullable final String marker)
        throws AcException
    {
        // Nothing is written before R13, for null, or for the empty AUTOCAD_CLASS_UNUSED marker.
        // Code 100 is SUBCLASS_MARKER_GROUP.
        if (out.getVersion().isR13orNewer() && marker != null && ! AUTOCAD_CLASS_UNUSED.equals(marker))
        {
            out.write(100, marker);
        }
    }

    /**
     * Write a string which is potentially longer than 250 characters, over several groups, if needed.
     *
     * @param out   the ExtendedDxfWriter to write to
     * @param key   the key of the last group to write
     * @param key1  the key of the preceding groups
     * @param value the value to write
     * @throws AcException if some exception occurred (probably I/O error)
     */
    public static void writeExtendedString(@NotNull final ExtendedDxfWriter out, final int key, final int key1, @NotNull String value)
        throws AcException
    {
        // A 600-character value is written as characters 0-249 and 250-499 under key1, then the
        // last 100 under key. A value of at most 250 characters, including an empty one, becomes a
        // single group under key.
        while (value.length() > 250)
        {
            out.write(key1, value.substring(0, 250));
            value = value.substring(250);
        }
        out.write(key, value);
    }

    /**
     * Connect to a {@link WritePreparator}.
     * The default implementation forwards to the EED, if present.
     *
     * @param preparator the preparator to connect to
     */
    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator)
    {
        if (this.eed != null)
        {
            this.eed.prepareWrite(preparator);
        }
    }

    /**
     * Get the application name corresponding to a class name.
     * This only works since R13; otherwise, or if the class is unknown, the ACAD application name is returned.
     *
     * @param className the class name
     * @return a String with the application name
     */
    @NotNull
    protected String getApplicationNameFromClass(@NotNull final String className)
    {
        Drawing drawing = getDrawing();
        // The class table is consulted only for R13 and newer. A missing table or an unknown class
        // falls back to the ACAD application name.
        if (drawing.isR13orNewer())
        {
            final AcClasses acClasses = drawing.getClasses();
            if (acClasses != null)
            {
                final AcClass acClass = acClasses.getClass(className);
                if (acClass != null)
                {
                    return acClass.getApplicationName(getVersion());
                }
            }
        }

        return AcClasses.getAcadApplicationName(getVersion());
    }

    /**
     * Return the {@link AcVersion} of the {@link Drawing} we belong to.
     *
     * @return a version
     */
    @NotNull
    public AcVersion getVersion()
    {
        return getDrawing().getVersion();
    }

    /**
     * Return if this object is a "terminator".
     *
     * @return a flag
     */
    public boolean isTerm()
    {
        return false;
    }

    /**
     * Return the {@link CloneContext} for a flat (shallow) clone of the {@link Drawing}.
     *
     * @return the flat {@link CloneContext} of the drawing
     */
    protected final CloneContext getFlatCloneContext()
    {
        return getDrawing().getFlatCloneContext();
    }

    /**
     * Check if we belong to a changeable model.
     *
     * @return the value of {@link Drawing#isChangeable()}
     */
    protected boolean isChangeableModel()
    {
        return getDrawing().isChangeable();
    }

    /**
     * Check if we belong to a live drawing.
     *
     * @return the value of {@link Drawing#isLive()}
     */
    protected boolean isLiveDrawing()
    {
        return getDrawing().isLive();
    }

    /**
     * Return the severity of the object being a referenced but not correctly read one.
     *
     * @return a severity
     */
    @NotNull
    public abstract MissingSeverity getMissingSeverity();

    /**
     * Return all "privacy" flags for this object that are currently set, as DWG.
     *
     * @return the set flags
     */
    @NotNull
    public abstract EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg();


    /**
     * Return all "privacy" flags for this object that are currently set, as DXF.
     *
     * @return the set flags
     */
    @NotNull
    public abstract EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf();


    /**
     * Internal. Get "basic" privacy leak flags, like {@link PrivacyLeakFlags#EED}.
     *
     * @return privacy leak flags set
     */
    @NotNull
    protected EnumBitMask<PrivacyLeakFlags> getBasicPrivacyLeakFlags()
    {
        // Any EED at all sets the EED flag, whatever it contains.
        return this.eed != null ? PrivacyLeakFlags.EED
                                  : PrivacyLeakFlags.NONE;
    }

    /**
     * Check if another object belongs to the same drawing as this object.
     *
     * @param other the object to check, may be <code>null</code>
     * @throws AcRuntimeException if the drawing differs
     */
    public void checkSameDrawing(@Nullable final AcFileObject other)
    {
        checkSameDrawing(this, other);
    }

    /**
     * Check if this object belongs to a drawing.
     *
     * @param drawing the drawing to check for
     * @throws AcRuntimeException if we belong to a different drawing
     */
    public void checkBelongsTo(@NotNull final Drawing drawing)
    {
        checkSameDrawing(drawing, this);
    }

    /**
     * Check if two objects belong to the same drawing.
     *
     * @param one    the reference object
     * @param twin   could be <code>null</code>
     * @throws AcRuntimeException if the drawings differ
     */
    public static void checkSameDrawing(@NotNull final AcFileObject one, @Nullable final AcFileObject twin)
    {
        checkSameDrawing(one.getDrawing(), twin);
    }

    /**
     * Check if an object belong to the same drawing.
     *
     * @param drawing the drawing reference
     * @param check  the object to check
     * @throws AcRuntimeException if the drawings differ
     */
    public static void checkSameDrawing(@NotNull final Drawing drawing, @Nullable final AcFileObject check)
    {
        // Drawings are compared by identity. A null object always passes. If the checked object
        // has lost its drawing, its getDrawing() throws.
        if ((check != null) && (drawing != check.getDrawing()))
        {
            throw new AcRuntimeException("err!ObjectTwoDrawings");
        }
    }

    @Override
    @NotNull
    public List<DxfGroup> getDxfGroups()
    {
        final DxfGroupWriter dgw = new DxfGroupWriter(getVersion());
        // Write preparation runs with WritePreparator.EMPTY before write(), so the EED and
        // subclasses are prepared just as for a file.
        prepareWrite(WritePreparator.EMPTY);
        try
        {
            // Groups are collected in memory by the DxfGroupWriter and returned as a list instead
            // of going to a file.
            write(new ExtendedDxfWriter(dgw, false));
        }
        catch (final AcException e)
        {
            // A checked AcException is logged and rethrown as unchecked AcInternalException, so
            // callers of this method need no checked handling.
            Debug.error(e);
            throw new AcInternalException("Unexpected exception during getDxfGroup() call", e);
        }
        return dgw.getGroups();
    }

    /**
     * Interface for collectors to hold binary data.
     * <p>
     *     In the normal case, they will be added together with finish resolvers (just for the sake of using
     *     something which is already there). When <code>finishRead()</code> is called, they are run.
     * </p>
     */
    protected interface BinaryDataCollector 
        extends Runnable
    {
        /**
         * Add the bytes from a binary group onto the collector.
         *
         * @return <code>true</code> if the bytes were accepted
         */
        boolean addBytes(@NotNull byte[] more);
        
        /**
         * Tells whether all expected bytes have arrived.
         */
        boolean isFull();
    }
    
    /**
     * Base class for a binary reader runnable.
     * <p>
     *     The data are collected in a byte buffer of the exact final size.
     *     When the buffer is full, the {@link #setData(Object, byte[])} method is called.
     *     If the buffer is not full when {@link #run()} is called, the data collected so far is set.
     * </p>
     * @param <T> the kind of object to set it to
     */
    protected static abstract class BinaryDataReader<T> 
        implements BinaryDataCollector
    {
        /** We set the data on this kind of thing. */
        @NotNull
        private final T kees;
        
        /** The buffer accumulating all extra data. This is null'd when done. */
        private byte[] dataArray;
        
        /** The buffer index to copy to next for the next {@link #addBytes(byte[])} call.  */
        private int pos;
        
        private boolean relaxed;

        protected BinaryDataReader(@NotNull final T kees, final int size)
        {
            this(kees, size, false);
        }
        
        /**
         * size is the exact total expected. The buffer is handed over as soon as it is exactly
         * filled.
         */
        protected BinaryDataReader(@NotNull final T kees, final int size, final boolean relaxed)
        {
            this.kees = kees;
            this.dataArray = new byte[size];
            this.relaxed = relaxed;
        }
        
        @Override
        public boolean addBytes(@NotNull final byte[] more)
        {
            // A non-null buffer means collecting is still going on. It becomes null once the data
            // is delivered or discarded after overflow.
            if (this.dataArray != null)
            {
                // With size 10, chunks of 4 and 6 fill the buffer and setData() is called at once.
                // Chunks of 4 and then 7 would give 11 and discard everything.
                if ((pos + more.length) <= this.dataArray.length)
                {
                    // All data fit
                    System.arraycopy(more, 0, this.dataArray, this.pos, more.length);
                    this.pos += more.length;
                    if (this.pos == this.dataArray.length)
                    {
                        // We're full !!
                        setData(this.kees, this.dataArray);
                        // Nulling the buffer keeps run() from delivering the same data a second
                        // time.
                        this.dataArray = null;
                    }
                    return true;
                }
                else
                {
                    // Too many bytes ... throw away all the bytes
                    Debug.error("Internal error: mismatched bytes for binary data reader in %0!", this.kees);
                    // After an overflow nothing is ever delivered, not even in run(), and the
                    // chunk is reported as unhandled.
                    this.dataArray = null;
                }
            }
            else if (this.pos > 0)
            {
                Debug.warn("More binary data in %0", this.kees);
                // just mark the thing
                this.pos = -1;
            }
            return false;
        }
        
        @Override
        public void run()
        {
            // Reached only if the buffer never filled up and never overflowed. With size 10 and 6
            // bytes received, a 6-byte array is delivered.
            if (this.dataArray != null)
            {
                // This happens if not enough data were collected
                Debug.error("Internal error: not enough bytes for binary data reader in %0", this.kees);
                
                final byte[] justwhatwegot = Arrays.copyOf(this.dataArray, pos);
                setData(this.kees, justwhatwegot);
            }
        }
        
        protected abstract void setData(@NotNull T kees, final byte[] dataArray);

        @Override
        public boolean isFull()
        {
            return this.dataArray == null || this.pos == this.dataArray.length;
        }
    }
    
    /**
     * Base class for a binary reader runnable.
     * <p>
     *     The data are collected in a byte buffer which grows with each added chunk.
     *     The collected data is set when {@link #run()} is called.
     * </p>
     * @param <T> the kind of object to set it to
     */
    protected static abstract class VarSizeBinaryDataReader<T>
            implements BinaryDataCollector
    {
        @NotNull
        private final T kees;

        /** The buffer accumulating all extra data. */
        protected byte[] dataArray;
        
        /**
         * The buffer starts as null. run() passes null to setData() if no chunk ever arrived.
         */
        protected VarSizeBinaryDataReader(@NotNull final T kees)
        {
            this.kees = kees;
        }
        
        @Override
        public boolean addBytes(@NotNull final byte[] more)
        {
            // A 3-byte chunk followed by a 2-byte chunk grows the buffer to 5 bytes, in arrival
            // order. Every chunk is accepted.
            if (this.dataArray != null)
            {
                final int idx = this.dataArray.length;
                this.dataArray = Arrays.copyOf(this.dataArray, idx + more.length);
                System.arraycopy(more, 0, this.dataArray, idx, more.length);
            }
            else
            {
                // we're fresh
                this.dataArray = more;
            }
            return true;
        }
        
        @Override
        public void run()
        {
            // Delivers whatever has been collected each time run() is called.
            setData(this.kees, this.dataArray);
        }
        
        protected abstract void setData(@NotNull T kees, final byte[] array);
    }
}
