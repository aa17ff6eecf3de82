package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

/**
 * The <code>WIPEOUT</code> entity.
 *
 */
public class ImageWipeout extends ImageBase<ImageWipeout>
{

	/**
	 * Create an empty Wipeout instance
	 *
	 * @param document the document to create the instance for
	 *
	 */
	public ImageWipeout(final Document document)
	{
		super(document);
	}

	@Override
	protected ImageWipeout newCopy(final Document g)
	{
		// Returns a fresh, empty wipeout for the given document.
		return new ImageWipeout(g);
	}

	/**
	 * Always returns {@code false}.
	 */
	@Override
	protected boolean isRotated()
	{
		// This type reports no rotation in any state.
		return false;
	}

	/**
	 * Check whether the type supports wipeouts. All supported types do.
	 *
	 * @param type type to check
	 * @return {@code true} if supported
	 *
	 */
	@Override
	protected boolean isSupported(final de.torrino.autocad.DrawingVersion type)
	{
		// Accepted for every supported entity type, with no further version limit.
		return type.isR13OrLater();
	}

	@Override
	public String getTypeName()
	{
		return "WIPEOUT";
	}

	@Override
	public de.torrino.ac.database.EntityType getEntityType()
	{
		return EntityTypes.WIPEOUT;
	}

	@Override
	public <T> void accept(final EntityTypes<T> visitor, final T options)
	{
		// Dispatches to the visitor overload for this class and passes the options through
		// unchanged.
		visitor.visit(this, options);
	}

	@Override
	public void render(final EntityVisitor visitor)
	{
		visitor.visit(this);
	}

	/**
	 * Always returns {@code true}.
	 */
	@Override
	public boolean isSelectable2()
	{
		// A wipeout is selectable in every state.
		return true;
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbWipeout";
	}
}
