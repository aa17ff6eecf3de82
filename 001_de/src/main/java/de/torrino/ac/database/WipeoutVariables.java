package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * The <code>WIPEOUTVARIABLES</code> object.
 *
 */
public class WipeoutVariables extends EntityBase<WipeoutVariables>
{
	/**
	 * Read and written under group code 90.
	 */
	private int classVersion;
	/**
	 * Read and written under group code 70. DisplayAndPlot is both the initial value and the
	 * fallback for codes that map to no constant.
	 */
	private DisplayState frameDisplay = DisplayState.DisplayAndPlot;

	/**
	 * Create a new instance for a document
	 *
	 * @param document document to create the instance for
	 *
	 */
	public WipeoutVariables(final Document document)
	{
		super(document);
	}

	/**
	 * Copy contents of another instance into this instance.
	 *
	 * @param e    the entity to read from (must be of the same type as this object!)
	 * @param k the mapping object
	 */
	@Override
	protected void copyFrom(final DbObject e, final CopyContext k)
	{
		super.copyFrom(e, k);

		// The cast throws ClassCastException when e is of another type, so callers must pass an
		// WipeoutVariables.
		final WipeoutVariables that = (WipeoutVariables)e;
		this.classVersion = that.classVersion;
		// DisplayState is an enum, so sharing the reference between both objects is enough.
		this.frameDisplay = that.frameDisplay;
	}

	/**
	 * Returns the instance for WIPEOUTVARIABLES from the document
	 *
	 * @param g document
	 * @return the instance
	 *
	 */
	public WipeoutVariables getWipeoutVariables(final Document g)
	{
		// Reads only from g and ignores this instance's own fields.
		return g.getWipeoutVariables();
	}

	protected WipeoutVariables createInstance(final Document g)
	{
		// Always a fresh instance bound to g; newCopy goes through this method.
		return new WipeoutVariables(g);
	}

	/**
	 * Check whether the type supports <code>WIPEOUTVARIABLES</code> objects. All supported types do.
	 *
	 * @param t1 type to check
	 * @return {@code true} if supported
	 *
	 */
	@Override
	protected boolean isSupported(final de.torrino.autocad.DrawingVersion t1)
	{
		// Versions before R13 are rejected; the answer depends only on t1.
		return t1.isR13OrLater();
	}

	/**
	 * Returns <code>ISM</code>.
	 *
	 * @param t1 type ignored
	 * @return label
	 */
	@Override
	public String typeName(final de.torrino.autocad.DrawingVersion t1)
	{
		// The label is the same for every version; t1 is not read.
		return "ISM";
	}

	/**
	 * Set the class version
	 *
	 * @param classVersion new class version
	 */
	public void setClassVersion(final int classVersion)
	{
		// Unlike setFrameDisplay, this stores the value without comparing it and fires no property
		// change.
		this.classVersion = classVersion;
	}

	/**
	 * Get the way how wipeout frames are displayed.
	 * @return a {@link DisplayState} constant describing the visibility of wipeout frames
	 * in both the on-screen and print display
	 */
	public DisplayState getFrameDisplay()
	{
		return frameDisplay;
	}

	/**
	 * Set the way how wipeout frames are displayed.
	 * @param frameDisplay a {@link DisplayState} constant describing the visibility of wipeout frames
	 * in both the on-screen and print display
	 */
	public void setFrameDisplay(final DisplayState frameDisplay)
	{
		// Setting the current value returns early, so a no-op set fires no change notification.
		if (frameDisplay == this.frameDisplay)
			return;

		final DisplayState old = this.frameDisplay;
		this.frameDisplay = frameDisplay;

		// Listeners get the old and the new value under this property name, after the field is
		// already updated.
		firePropertyChange("AC.WIPEOUTVARIABLES.frameDisplay", old, frameDisplay);
	}

	/**
	 * Receive a <code>short</code> parameter in a known section.
	 *
	 * @param code  the parameter's group code
	 * @param value the parameter's value
	 * @param context info object for the reading process
	 * @return {@code true} if the code was handled
	 *
	 */
	@Override
	public boolean onShort(final short code, final short value, final ReadContext context)
	{
		switch (code)
		{
			case 70:
				// DisplayAndPlot is passed as the default for a value that maps to no
				// DisplayState.
				frameDisplay = DisplayState.fromCodeOrDefault(value, DisplayState.DisplayAndPlot);
				// Returning here means the base class never sees code 70.
				return true;
			default:
				return super.onShort(code, value, context);
		}
	}

	/**
	 * Receive an <code>int</code> parameter.
	 *
	 * @param code  the parameter's group code
	 * @param value the parameter's value
	 * @param context info object for the reading process
	 * @return {@code true} if the code was handled
	 *
	 */
	@Override
	public boolean onInt(final short code, final int value, final ReadContext context)
	{
		switch (code)
		{
			case 90:
				// Any int code 90 in this object is taken as the class version; other int codes go
				// to the base class.
				classVersion = value;
				// Any int value is stored as it comes, with no range check.
				return true;
			default:
				return super.onInt(code, value, context);
		}
	}

	/**
	 * Register this object in the document.
	 * The copy is added to the document's dictionary under <code>ACAD_WIPEOUT_VARS</code>.
	 *
	 * @param k a local map that contains the object
	 * @param g the document to register in
	 * @return the registered instance in the document
	 *
	 */
	@Override
	protected WipeoutVariables newCopyIn(final CopyContext k, final Document g)
	{
		// The copy made from k is what enters the dictionary. The method still returns the base
		// class's registration result, not vars.
		final WipeoutVariables vars = cloneFor(k);

		// g must not be null, since getRootDictionary is called on it directly.
		final Dictionary dict = g.getRootDictionary();
		// Without that dictionary the copy is not entered, but registration still goes on.
		if (dict != null)
			dict.putEntry("ACAD_WIPEOUT_VARS", vars);
		return super.newCopyIn(k, g);
	}

	@Override
	public String getTypeName()
	{
		// This name and the subclass marker below are fixed strings, independent of the drawing
		// version.
		return "WIPEOUTVARIABLES";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbWipeoutVariables";
	}

	/**
	 * Write the fields of this object to a DXF file.
	 *
	 * @param v the target DXF file
	 */
	@Override
	public void visitTable(final CountingWriter v)
	{
		// Order is fixed: the common fields, then 90 and 70, then the extra data.
		super.writeFields(v);

		v.addInt(90, classVersion);
		// The ordinal is written, while reading maps code 70 through fromCodeOrDefault. Both sides
		// rely on the same numbering of the DisplayState constants.
		v.addShort(70, frameDisplay.ordinal());

		writeExtras(v);
	}

	@Override
	public void collect(final Collection<Node> c)
	{
		super.collect(c);
		c.add(ValueEntry.create("infRASTERVARIABLESclassVersion", Integer.valueOf(classVersion), new int[] { 90 }));
		// The info codes 90 and 70 match the codes used for reading and writing.
		c.add(ValueEntry.create("infRASTERVARIABLESdisplayingFrame", frameDisplay, new int[] { 70 }));
	}

	@Override
	public void accept(final Visitor visitor)
	{
		// Passing this with its static type selects the visit overload that best matches
		// WipeoutVariables at compile time.
		visitor.visit(this);
	}

	@Override
	public Severity getPersistence()
	{
		return Severity.Substantial;
	}

	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
	{
		return getDefaultKeys();
	}

	@Override
	protected WipeoutVariables newCopy(final Document g)
	{
		// The new instance starts with classVersion 0 and frameDisplay DisplayAndPlot; no field of
		// this object is carried over here.
		return createInstance(g);
	}

	@Override
	public WipeoutVariables newObject(final Document g)
	{
		// Returns the document's instance rather than this one.
		return getWipeoutVariables(g);
	}
}
