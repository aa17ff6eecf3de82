package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * Indicates an unsupported ACIS entity type
 *
 */
public class AcisUnsupportedEntityException extends AcisReportingException {
	private static final long serialVersionUID = 3001814625709505043L;

	/**
	 * Creates a new instance of this class for a certain message
	 *
	 */
	public AcisUnsupportedEntityException(final @NotNull String message) {
		// The message fills %0 in "Unsupported ACIS entity type: %0!", so it should be only the
		// type name.
		super(ProblemType.UnsupportedAcisEntity, message);
	}
}
