/*
 * Stores a received SEQEND in the owning polyline's seqend field during copyFrom.
 */
package de.torrino.ac.database;

class SeqendAssigner implements ObjectReceiver<SeqEnd>
{
	final PolylineBase owner;

	SeqendAssigner(PolylineBase owner)
	{
		this.owner = owner;
	}

	@Override
	public void receive(SeqEnd ve)
	{
		owner.seqend = ve;
	}
}
