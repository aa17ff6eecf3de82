package unnamed;

/**
 * How a box or shape lies relative to a clip area.
 */
public enum ClipResult {
	/** Wholly outside: nothing of it is drawn. */
	ClippedAway,

	/** Wholly inside: it is drawn without further clip tests. */
	Unclipped,

	/** Partly inside: its parts have to be clipped one by one. */
	Clipped
}
