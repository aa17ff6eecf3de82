package de.torrino.ac.database;

/**
 * Runs after reading and looks up the style name from code 7; the result is not kept.
 */
class StyleLookupTask implements Runnable {
	final String name;
	final TableEntity owner;

	StyleLookupTask(final TableEntity owner, final String name) {
		this.owner = owner;
		this.name = name;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		// the looked-up style is not used further
		owner.getDocument().findTextStyle(this.name);
	}
}
