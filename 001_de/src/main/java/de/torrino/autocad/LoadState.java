package de.torrino.autocad;

/**
 * State of a {@link DrawingReference}.
 */
public enum LoadState {
	Unknown(false, false, false, false),

	Resolving(false, false, false, false),

	Unavailable(true, false, false, false),

	Loading(false, true, false, false),

	/**
	 * Error is settled and busy but not usable; it is the only state with failed set.
	 */
	Error(true, true, false, true),

	Loaded(true, true, true, false);

	private final boolean settled;
	private final boolean busy;
	private final boolean usable;
	private final boolean failed;

	/**
	 * Arguments are in the order settled, busy, usable, failed; e.g. Loading is busy only.
	 */
	LoadState(boolean settled, boolean busy, boolean usable, boolean failed) {
		this.settled = settled;
		this.busy = busy;
		this.usable = usable;
		this.failed = failed;
	}

	/**
	 * Returns {@code true} for {@link #Unavailable}, {@link #Error} and {@link #Loaded}.
	 *
	 * @return whether the state is settled
	 */
	public boolean isSettled() {
		return settled;
	}

	/**
	 * Returns {@code true} for {@link #Loading}, {@link #Error} and {@link #Loaded}.
	 *
	 * @return whether the state is busy
	 */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Returns {@code true} only for {@link #Loaded}.
	 *
	 * @return whether the state is usable
	 */
	public boolean isUsable() {
		return usable;
	}
}
