package de.torrino.ac.database;

class SeqendAssigner implements Setter<SeqEnd>
{
	final PolylineBase owner;

	SeqendAssigner(PolylineBase owner)
	{
		this.owner = owner;
	}

	@Override
	public void accept(SeqEnd ve)
	{
		// Callback from cloneChild that puts the cloned SEQEND on the owning polyline.
		owner.seqend = ve;
	}
}
