package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;

/**
 * A $ supporting writer for the ACIS format.
 */
class DollarSatWriter extends BasicSatWriter
{
	/**
	 * Creates a writer writing .sat files.
	 *
	 * @param version acis version number of the target file
	 */
	public DollarSatWriter(int version)
	{
		super(version);
	}

	/**
	 * Creates a writer writing .sat files.
	 *
	 * @param version acis version number of the target file
	 * @param writeSequenceNumbers true iff sequence numbers should be written
	 */
	public DollarSatWriter(int version, boolean writeSequenceNumbers)
	{
		super(version, writeSequenceNumbers);
	}

	@Override
	public void writeIndex(final AcisEntity entity)
	{
		// The prefix is written for a missing entity too, giving "$-1 ".
		this.content.append('$');
		super.writeIndex(entity);
	}
}
