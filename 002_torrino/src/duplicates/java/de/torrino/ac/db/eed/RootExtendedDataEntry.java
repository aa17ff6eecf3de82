package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.PropertyInfoProvider;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Top-level container for extended entity data
 * 
 */
public class RootExtendedDataEntry implements ExtendedDataEntryList, PropertyInfoProvider
{
	/**
	 * DXF group code of the application id group that starts each block of extended data.
	 */
	public static final short APPID_CODE = 1001;

	@NotNull
	private final String appid;
	@NotNull
	private ExtendedDataEntryList entries;
	
	/**
	 * Constructor
	 * @param appid the application id this container belongs to
	 */
	public RootExtendedDataEntry(@NotNull String appid)
	{
		this.appid = appid;
		// The list is inlined, so the entries follow the 1001 group directly, with no 1002 braces.
		this.entries = new ExtendedEntityDataEntryList(true);
	}

	/**
	 * Constructor
	 * @param appid the application id this container belongs to
	 */
	public RootExtendedDataEntry(@NotNull AcAppId appid)
	{
		this(appid.getName());
	}

	/**
	 * Constructor.<br>
	 * Note that the application id group (1001) will <i>not</i> be
	 * provided in the list of subEntries 
     * @param appid the application id this container belongs to
	 * @param subEntries the subEntries to add
	 */
	public RootExtendedDataEntry(@NotNull String appid, ExtendedDataEntry... subEntries)
	{
		this.appid = appid;
		// The array-based content is also inlined, for the same reason as in the single-argument
		// constructor.
		this.entries = new ExtendedEntityDataEntryArray(subEntries, true);
	}

	/**
	 * Constructor.<br>
	 * Note that the application id group (1001) will <i>not</i> be
	 * provided in the list of subEntries 
     * @param appid the application id this container belongs to
	 * @param subEntries the subEntries to add
	 */
	public RootExtendedDataEntry(@NotNull AcAppId appid, ExtendedDataEntry... subEntries)
	{
		this(appid.getName(), subEntries);
	}

	RootExtendedDataEntry(@NotNull RootExtendedDataEntry prototype)
	{
		this.appid = prototype.getApplicationID();
		// The application id string is shared, and only the contained list is copied.
		this.entries = (ExtendedDataEntryList)prototype.entries.getClone();
	}

	RootExtendedDataEntry(@NotNull RootExtendedDataEntry prototype, @NotNull CloneContext context)
	{
		this.appid = prototype.getApplicationID();
		this.entries = (ExtendedDataEntryList)prototype.entries.getDeepClone(context);
	}
	
	/**
	 * @return the Application ID this data belongs to
	 */
	@NotNull
	public String getApplicationID()
	{
		return appid;
	}
	
	@Override
	@NotNull
	public ExtendedDataEntry[] getSubEntries()
	{
		return entries.getSubEntries();
	}

	@SuppressWarnings("DeprecatedIsStillUsed")
	@Override
	@Deprecated
	public DxfGroup[] getGroups()
	{
		return getGroups(false);
	}

	@Override
	@NotNull
	public DxfGroup[] getGroups(boolean includeDxfNames)
	{
        @SuppressWarnings("CollectionWithoutInitialCapacity") final List<DxfGroup> result = new LinkedList<>();
		collectGroups(result, includeDxfNames);
		return result.toArray(EMPTY_DXF_GROUP_ARRAY);
	}
	
	@Override
	public void collectGroups(@NotNull Collection<DxfGroup> target, boolean includeDxfNames)
	{
        // The 1001 group is emitted only with names. The inlined content adds no braces, so with
        // names the result is the 1001 group followed by the entry groups.
        if (includeDxfNames) {
            target.add(new DxfStringGroup(APPID_CODE, appid));
        }
		entries.collectGroups(target, includeDxfNames);
	}
	
	/**
	 * Compress the list:<br>
	 * Compresses the contained entries and returns this container
	 */
	@Override
	public ExtendedDataEntry compress()
	{
		// Replaces the contained list in place and returns this same container, so holders of this
		// root keep a valid reference. The cast holds only if the list's compress() returns a list
		// again.
		this.entries = (ExtendedDataEntryList)entries.compress();
		return this;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator)
	{
		entries.prepareWrite(preparator);
	}

	/**
	 * Writes this container to the given DXF writer.<br>
	 * The application id group (1001) is written without a 1002 enclosure.
	 */
	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException
	{
		// The order is fixed: the 1001 group first, then the entries.
		writer.write(APPID_CODE, appid);
		entries.write(writer);
		// No closing: there's no pendant
	}
	
	@Override
	public void addSubEntry(@NotNull ExtendedDataEntry entry)
	{
		entries.addSubEntry(entry);
	}
	

    @Override
	public void clear()
	{
		entries.clear();
	}

    /**
     * The root is a container, so every scalar accessor throws, as it does for lists.
     */
    @Override
	public double doubleValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }
    
    @Override
	public String stringValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
    public short intValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	public short int16Value(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
    public int longValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @SuppressWarnings("RedundantThrows")
	@Override
	public int int32Value(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	public byte[] byteArrayValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> target)
    {
		// Lists every group as two lines, code then content, including the leading 1001 group. For
		// example, an application "MYAPP" with one string value "abc" gives
		// "1001\nMYAPP\n1000\nabc\n".
		DxfGroup[] groups = getGroups(true);
		StringBuilder data = new StringBuilder();
		for (DxfGroup group : groups) {
		    data.append(group.getCode()).append('\n');
		    data.append(group.getContentAsString()).append('\n');
		}
        target.accept(ObjectPropertyInfo.get("infEEDContent", data.toString()));
    }

	@Override
	@NotNull
    public RootExtendedDataEntry getClone()
    {
        return new RootExtendedDataEntry(this);
    }

	@Override
	@NotNull
    public RootExtendedDataEntry getDeepClone(@NotNull CloneContext context) {
        return new RootExtendedDataEntry(this, context);
    }

    @Override
    @NotNull
    public Iterator<ExtendedDataEntry> iterator()
    {
        return Types.asList(getSubEntries()).iterator();
    }
}
