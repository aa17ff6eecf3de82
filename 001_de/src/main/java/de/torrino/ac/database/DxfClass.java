/*
 * Models one entry of the CLASSES section: record name, class name, application name, capability
 * flags, a live instance count, and proxy and entity flags. Values arrive one group code at a time
 * through onShort, onInt and onString. visitTable writes them back under the same codes, and
 * collect turns them into display nodes. The owning table adjusts the instance count as objects
 * are registered and released.
 */
package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.i18n.I18n;
import unnamed.Counter;
import unnamed.Cursor2;
import unnamed.EnumFlags;

public class DxfClass extends DbObjectBase
 implements NodeCollector
{

	public static final de.torrino.autocad.DrawingVersion version = de.torrino.autocad.DrawingVersion.R2004;

	private String dxfRecordName;
	private String cppClassName;
	private String appName;
	private EnumFlags<ProxyCapability> capabilities;
	/**
	 * The counter object is final and is changed only in place, by reading code 91 and by the
	 * table's increment and decrement calls.
	 */
	private final Cursor2 instanceCount = new Counter();
	private boolean wasProxy;
	private boolean isEntity;

	/**
	 * Starts with empty strings and default capabilities, so an entry that is written before any
	 * code is read still emits non-null text; both boolean flags start as false.
	 */
	public DxfClass(de.torrino.autocad.Document context)
	{
		super(context);
		dxfRecordName = "";
		cppClassName = "";
		appName = "";
		capabilities = ProxyCapability.VALUES_TYPED;
	}

	public DxfClass(de.torrino.autocad.Document context, String dxfRecordName,
			String cppClassName, String appName,
			EnumFlags<ProxyCapability> capabilities,
			boolean isProxy, boolean isEntity)
	{
		super(context);
		this.dxfRecordName = dxfRecordName;
		this.cppClassName = cppClassName;
		this.appName = appName;
		this.capabilities = capabilities;
		wasProxy = isProxy;
		this.isEntity = isEntity;
	}

	@Override
	public String getTypeName()
	{
		return "CLASS";
	}

	public String getDxfRecordName()
	{
		return dxfRecordName;
	}

	public String getCppClassName()
	{
		return cppClassName;
	}

	@Override
	public boolean isEntity()
	{
		return isEntity;
	}

	@Override
	public String getObjectName()
	{
		return null;
	}

	@Override
	public void visitEntity(unnamed.ChangeListener cl)
	{
		super.visitEntity(cl);
		cl.handle(this);
	}

	@Override
	public void visitTable(unnamed.CountingWriter cw)
	{
		cw.endBlock(this);
		cw.addString(0, "CLASS");
		cw.addString(1, dxfRecordName);
		cw.addString(2, cppClassName);
		cw.addString(3, appName);
		cw.writeEnumBitmask(90, capabilities);
		// Code 91 is written only for R2004 or later, the same limit the table applies before
		// changing instance counts.
		if (getDocument().getVersion().isAtLeast(version))
			cw.addInt(91, instanceCount.getCurrentValue());
		cw.addBoolean(280, wasProxy);
		cw.addBoolean(281, isEntity);
	}

	@Override
	public boolean onShort(short tag, short s, unnamed.ReadContext rc)
	{
		switch (tag)
		{
		case 280:
			// Codes 280 and 281 treat any non-zero value as true; any other code is passed on to
			// the base class.
			wasProxy = s != 0;
			return true;

		case 281:
			isEntity = s != 0;
			return true;

		default:
			return super.onShort(tag, s, rc);
		}
	}

	@Override
	public boolean onInt(short tag, int i, unnamed.ReadContext rc)
	{
		switch (tag)
		{
		case 90:
			capabilities = ProxyCapability.ofCode(i);
			return true;

		case 91:
			instanceCount.setValue(i);
			return true;

		default:
			return super.onInt(tag, i, rc);
		}
	}

	@Override
	public boolean onString(short tag, String string, unnamed.ReadContext termination)
	{
		switch (tag)
		{
		case 1:
			dxfRecordName = string;
			return true;

		case 2:
			cppClassName = string;
			return true;

		case 3:
			appName = string;
			return true;

		default:
			return super.onString(tag, string, termination);
		}
	}

	@Override
	public void collect(Collection<Node> items)
	{
		items.add(ValueEntry.create("infCLASSdxfRecordName", dxfRecordName, 1));
		items.add(ValueEntry.create("infCLASScppClassName", cppClassName, 2));
		items.add(ValueEntry.create("infCLASSappName", appName, 3));
		String strCaps;
		if (capabilities.isEmpty())
			strCaps = I18n.getString("valCLASScapNone");
		else
		{
			// Joins the keys of the set flags in enum order, then inserts a separator wherever one
			// key ends with '>' and the next begins with '<'.
			StringBuilder sb = new StringBuilder();
			for (ProxyCapability pc : ProxyCapability.values())
				if (capabilities.contains(pc))
					sb.append(pc.getKey());
			strCaps = sb.toString().replace("><", "> | <");
		}
		items.add(ValueEntry.create("infCLASScapabilityFlags", strCaps, 90));
		items.add(ValueEntry.create("infCLASSinstanceCount", instanceCount, 91));
		items.add(ValueEntry.create("infCLASSwasAProxy", wasProxy, 280));
		items.add(ValueEntry.create("infCLASSisAnEntity", isEntity, 281));
	}

	void incrementInstanceCount()
	{
		instanceCount.incrementAndGet();
	}

	void decrementInstanceCount()
	{
		instanceCount.decrementAndGet();
	}

	@Override
	protected boolean isSupported(de.torrino.autocad.DrawingVersion version)
	{
		// Returning false makes the table's registerObject and releaseObject skip CLASS entries
		// themselves.
		return false;
	}

	@Override
	public String getSimpleTypeName()
	{
		return "CLASS";
	}

	@Override
	public String toString()
	{
		return super.toString() + " " + dxfRecordName;
	}

	@Override
	public Severity getPersistence()
	{
		// Losing this entry is fatal in DWG output and venial in any other format.
		switch (getDocument().getFormat())
		{
		case Dwg:
			return Severity.Fatal;
		default:
			return Severity.Venial;
		}
	}

	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
	{
		return getDefaultKeys();
	}
}
