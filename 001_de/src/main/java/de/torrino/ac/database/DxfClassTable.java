/*
 * Holds the entries of the CLASSES section in insertion order and keeps their instance counts in
 * step with the drawing's objects. createStandard seeds a default list that depends on the drawing
 * version, and readSection lets the reader fill the table from a file. registerObject adds an
 * entry the first time an object type needs one and increments its count; releaseObject decrements
 * that count. Writing emits the section header, every entry in list order, and then the footer.
 */
package de.torrino.ac.database;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfReader;

/**
 * The table of the CLASSES section.
 */
public class DxfClassTable extends Section
 implements Iterable<DxfClass>
{

	/**
	 * Insertion order is also the write order; lookups scan the list linearly.
	 */
	private final List<DxfClass> classes = new LinkedList<>();

	static
	DxfClassTable createStandard(Document context)
	{
		DxfClassTable table = new DxfClassTable(context);
		DrawingVersion version = context.getVersion();

		// Branches run from newest to oldest, so each version receives exactly one list; a version
		// that matches none of the branches gets an empty table.
		if (version.isAtLeast(DrawingVersion.R2004))
		{
			table.add(new DxfClass(context, "ACDBDICTIONARYWDFLT", "AcDbDictionaryWithDefault", "ObjectDBX Classes", ProxyCapability.VALUES_TYPED, false, false));
			table.add(new DxfClass(context, "DICTIONARYVAR", "AcDbDictionaryVar", "ObjectDBX Classes", DictionaryVar.TYPE_SET, false, false));
			table.add(new DxfClass(context, "TABLESTYLE", "AcDbTableStyle", "ObjectDBX Classes", ProxyCapability.ALL_EXTENDED_FLAGS, false, false));
			table.add(new DxfClass(context, "MATERIAL", "AcDbMaterial", "ObjectDBX Classes", Material.DEFAULT_TYPE, false, false));
			table.add(new DxfClass(context, "VISUALSTYLE", "AcDbVisualStyle", "ObjectDBX Classes", VisualStyle.TYPES, false, false));
			table.add(new DxfClass(context, "SCALE", "AcDbScale", "ObjectDBX Classes", ScaleObject.typeDescriptor, false, false));
			table.add(new DxfClass(context, "MLEADERSTYLE", "AcDbMLeaderStyle", "ACDB_MLEADERSTYLE_CLASS", MLeaderStyle.objectType, false, false));
			table.add(new DxfClass(context, "CELLSTYLEMAP", "AcDbCellStyleMap", "ObjectDBX Classes", ProxyCapability.CLONE_WARN_FLAGS, false, false));
			table.add(new DxfClass(context, "EXACXREFPANELOBJECT", "ExAcXREFPanelObject", "EXAC_ESW", ProxyCapability.ERASE_WARN_FLAGS, false, false));
			table.add(new DxfClass(context, "NPOCOLLECTION", "AcDbImpNonPersistentObjectsCollection", "ObjectDBX Classes", ProxyCapability.ERASE_CLONE_WARN_FLAGS, false, false));
			table.add(new DxfClass(context, "LAYER_INDEX", "AcDbIndex", "ObjectDBX Classes", ProxyCapability.VALUES_TYPED, false, false));
			table.add(new DxfClass(context, "SPATIAL_INDEX", "AcDbSpatialIndex", "ObjectDBX Classes", ProxyCapability.VALUES_TYPED, false, false));
			table.add(new DxfClass(context, "IDBUFFER", "", "ObjectDBX Classes",
					ProxyCapability.VALUES_TYPED, false, false));
			table.add(new DxfClass(context, "ACDBSECTIONVIEWSTYLE", "AcDbSectionViewStyle", "ObjectDBX Classes", ProxyCapability.ERASE_WARN_FLAGS, false, false));
			table.add(new DxfClass(context, "ACDBDETAILVIEWSTYLE", "AcDbDetailViewStyle", "ObjectDBX Classes", ProxyCapability.ERASE_WARN_FLAGS, false, false));
		}
		else if (version.isAtLeast(DrawingVersion.R2000))
		{
			table.add(new DxfClass(context, "ACDBDICTIONARYWDFLT", "AcDbDictionaryWithDefault", "ObjectDBX Classes", ProxyCapability.VALUES_TYPED, false, false));
			table.add(new DxfClass(context, "ACDBPLACEHOLDER", "AcDbPlaceHolder", "ObjectDBX Classes", PlaceHolder.DEFAULT_PROPERTIES, false, false));
			table.add(new DxfClass(context, "LAYOUT", "AcDbLayout", "ObjectDBX Classes", Layout.ALLOWED_KINDS, false, false));
			table.add(new DxfClass(context, "DICTIONARYVAR", "AcDbDictionaryVar", "ObjectDBX Classes", DictionaryVar.TYPE_SET, false, false));
			table.add(new DxfClass(context, "TABLESTYLE", "AcDbTableStyle", "ObjectDBX Classes", ProxyCapability.ALL_EXTENDED_FLAGS, false, false));
			table.add(new DxfClass(context, "MATERIAL", "AcDbMaterial", "ObjectDBX Classes", Material.DEFAULT_TYPE, false, false));
			table.add(new DxfClass(context, "VISUALSTYLE", "AcDbVisualStyle", "ObjectDBX Classes", VisualStyle.TYPES, false, false));
			table.add(new DxfClass(context, "SCALE", "AcDbScale", "ObjectDBX Classes", ScaleObject.typeDescriptor, false, false));
			table.add(new DxfClass(context, "MLEADERSTYLE", "AcDbMLeaderStyle", "ACDB_MLEADERSTYLE_CLASS", MLeaderStyle.objectType, false, false));
			table.add(new DxfClass(context, "CELLSTYLEMAP", "AcDbCellStyleMap", "ObjectDBX Classes", ProxyCapability.CLONE_WARN_FLAGS, false, false));
		}
		else if (version.isAtLeast(DrawingVersion.R14))
		{
			// R14 and R13 list the same three classes; they differ only in capability flags and in
			// the IMAGEDEF application name.
			table.add(new DxfClass(context, "LWPOLYLINE", "AcDbPolyline", "\"AutoCAD\"", ProxyCapability.VALUES_TYPED, false, true));
			table.add(new DxfClass(context, "IMAGEDEF", "AcDbRasterImageDef", "ISM", ProxyCapability.VALUES_TYPED, false, false));
			table.add(new DxfClass(context, "HATCH", "AcDbHatch", "\"ACAD_SEDONA\"", ProxyCapability.VALUES_TYPED, false, true));
		}
		else if (version.equals(DrawingVersion.R13))
		{
			table.add(new DxfClass(context, "LWPOLYLINE", "AcDbPolyline", "\"AutoCAD\"", ProxyCapability.PROXY_FORMAT_FLAGS, false, true));
			table.add(new DxfClass(context, "IMAGEDEF", "AcDbRasterImageDef", "\"AutoCAD\"", ProxyCapability.PROXY_FORMAT_FLAGS, false, false));
			table.add(new DxfClass(context, "HATCH", "AcDbHatch", "\"ACAD_SEDONA\"", ProxyCapability.PROXY_FORMAT_FLAGS, false, true));
		}

		return table;
	}

	DxfClassTable(Document context)
	{
		super(context, "CLASSES");
	}

	@Override
	public Iterator<DxfClass> iterator()
	{
		return classes.iterator();
	}

	public void add(DxfClass dxfClass)
	{
		classes.add(dxfClass);
	}

	/**
	 * Returns the first entry whose record name matches exactly, or null when none does. The
	 * argument must not be null, because equals is called on it.
	 */
	public DxfClass findByName(String dxfRecordName)
	{
		for (DxfClass object : classes)
		{
			if (dxfRecordName.equals(object.getDxfRecordName()))
				return object;
		}
		return null;
	}

	@Override
	void readSection(DxfReader dr) throws AppException
	{
		dr.readClasses(this);
	}

	@Override
	public void visitEntity(ChangeListener cl)
	{
		for (DxfClass object : classes)
			object.visitEntity(cl);
	}

	@Override
	public void visitTable(CountingWriter cw)
	{
		writeHeader(cw);
		for (DxfClass object : classes)
			object.visitTable(cw);
		writeFooter(cw);
	}

	void registerObject(DbObjectBase object, DrawingVersion version)
	{
		// Only objects that are supported in the target version and that have a record type take
		// part. A new entry is added only when the object also reports a class name; otherwise
		// nothing is counted.
		if (object.isSupported(version))
		{
			String recordType = object.getTypeName();
			if (recordType != null)
			{
				DxfClass dxfClass = findByName(recordType);
				if (dxfClass == null)
				{
					String objectName = object.getObjectName();
					String typeName = object.typeName(version);
					if (objectName != null)
					{
						dxfClass = new DxfClass(getContext(), recordType,
								objectName, typeName,
								object.getSupportedTypes(), false, object.isEntity());
						add(dxfClass);
					}
				}
				// Counts change only for R2004 or later, matching the write check in DxfClass; an
				// entry that was just added is counted at once.
				if (dxfClass != null && version.isAtLeast(DxfClass.version))
					dxfClass.incrementInstanceCount();
			}
		}
	}

	void releaseObject(DbObjectBase object, DrawingVersion version)
	{
		if (object.isSupported(version))
		{
			String recordType = object.getTypeName();
			if (recordType != null)
			{
				DxfClass dxfClass = findByName(recordType);
				// Mirrors registerObject but never adds or removes entries, so an entry stays in
				// the table even when its count drops.
				if (dxfClass != null && version.isAtLeast(DxfClass.version))
					dxfClass.decrementInstanceCount();
			}
		}
	}

	public static
	String proxyNameFor(DrawingVersion version)
	{
		// The fixed version is the receiver here, so the call asks whether R14 is at least the
		// given version. That test runs first, then the R2000 test, and any newer version gets the
		// ObjectDBX name.
		if (DrawingVersion.R14.isAtLeast(version))
			return "\"AutoCAD\"";
		if (DrawingVersion.R2000.isAtLeast(version))
			return "AutoCAD 2000";
		else
			return "ObjectDBX Classes";
	}

}
