/*
 * Models an infinite construction line entity: it returns true from isInfinite, names itself XLINE
 * with subclass marker AcDbXline, and hands itself to entity visitors so they can run
 * XLine-specific handling.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * The <code>XLINE</code> entity.
 */
public class XLine extends SimpleEntity<XLine>
{
	public XLine(final Document g)
	{
		super(g);
	}

	@Override
	protected XLine newCopy(final Document g)
	{
		return new XLine(g);
	}

	/**
	 * XLines are infinite.
	 * Always returns {@code true}
	 */
	@Override
	public boolean isInfinite()
	{
		return true;
	}

	@Override
	protected boolean isSupported(final de.torrino.autocad.DrawingVersion type)
	{
		// Returns false for every drawing version it is asked about.
		return false;
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbXline";
	}

	@Override
	public <T> void accept(final EntityTypes<T> visitor, final T entity)
	{
		// Passing this selects the visitor's XLine overload at compile time.
		visitor.visit(this, entity);
	}

	@Override
	public void render(final EntityVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public String getTypeName()
	{
		return "XLINE";
	}

	@Override
	public EntityType getEntityType()
	{
		return EntityTypes.XLINE;
	}

	@Override
	public Severity getPersistence()
	{
		return Severity.Substantial;
	}
}
