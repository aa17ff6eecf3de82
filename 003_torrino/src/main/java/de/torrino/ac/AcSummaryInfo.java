package de.torrino.ac;

import de.torrino.annotation.NotNull;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Summary info of a drawing.
 */
public class AcSummaryInfo implements SummaryInfo {

	/**
	 * All values are stored as given and never change after construction.
	 */
	@NotNull
	private final String title;
	@NotNull
	private final String subject;
	@NotNull
	private final String author;
	@NotNull
	private final String keywords;
	@NotNull
	private final String comments;
	@NotNull
	private final String lastSavedBy;
	@NotNull
	private final String revisionNumber;
	@NotNull
	private final String hyperlinkBase;
	private final long totalEditingTimeMS;
	/**
	 * The same Date instance is stored and returned, so changing it from outside also changes what
	 * this object reports.
	 */
	@NotNull
	private final Date creationDate;
	@NotNull
	private final Date lastModificationDate;
	@NotNull
	private final Map<String, String> userProperties;

	/**
	 * Create new object.
	 *
	 * @param title                  the drawing title.
	 * @param subject                the drawing subject.
	 * @param author                 the drawing author.
	 * @param keywords               keywords.
	 * @param comments               the drawing comment.
	 * @param revisionNumber         the revision number.
	 * @param lastSavedBy            the last editor of the file.
	 * @param hyperlinkBase          the hyperlink base.
	 * @param totalEditingTimeMS     the total editing time in milliseconds.
	 * @param creationDate           the creation date (and time).
	 * @param lastModificationDate   the last modification date (and time).
	 * @param userProperties         a map of user defined properties.
	 */
	public AcSummaryInfo(
			@NotNull final String title,
			@NotNull final String subject,
			@NotNull final String author,
			@NotNull final String keywords,
			@NotNull final String comments,
			@NotNull final String revisionNumber,
			@NotNull final String lastSavedBy,
			@NotNull final String hyperlinkBase,
			final long totalEditingTimeMS,
			@NotNull final Date creationDate,
			@NotNull final Date lastModificationDate,
			@NotNull final Map<String, String> userProperties) {
		// Parameter order is not field order: revisionNumber comes before lastSavedBy in the
		// signature, so callers must keep that order or the two strings swap silently.
		super();
		this.author = author;
		this.comments = comments;
		this.creationDate = creationDate;
		this.hyperlinkBase = hyperlinkBase;
		this.keywords = keywords;
		this.lastModificationDate = lastModificationDate;
		this.lastSavedBy = lastSavedBy;
		this.revisionNumber = revisionNumber;
		this.subject = subject;
		this.title = title;
		this.totalEditingTimeMS = totalEditingTimeMS;
		// This is a read-only view of the caller's map, not a copy: later changes to that map
		// remain visible here, but writing through getUserProperties() throws
		// UnsupportedOperationException.
		this.userProperties = Collections.unmodifiableMap(userProperties);
	}

	/**
	 * Get the drawing author.
	 *
	 * @return the author of the drawing.
	 */
	@Override
	@NotNull
	public String getAuthor() {
		return author;
	}

	/**
	 * Get the drawing comment.
	 *
	 * @return the comment of the drawing.
	 */
	@Override
	@NotNull
	public String getComments() {
		return comments;
	}

	/**
	 * Get the creation date.
	 *
	 * @return the date and time the drawing was created.
	 */
	@Override
	@NotNull
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Get the hyperlink base.
	 *
	 * @return the hyperlink base.
	 */
	@Override
	@NotNull
	public String getHyperlinkBase() {
		return hyperlinkBase;
	}

	/**
	 * Get the keywords.
	 *
	 * @return the keywords of the drawing.
	 */
	@Override
	@NotNull
	public String getKeywords() {
		return keywords;
	}

	/**
	 * Get the last modification date.
	 *
	 * @return the date and time the drawing was last modified.
	 */
	@Override
	@NotNull
	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	/**
	 * Get the last editor.
	 *
	 * @return the last editor of the drawing.
	 */
	@Override
	@NotNull
	public String getLastSavedBy() {
		return lastSavedBy;
	}

	/**
	 * Get the revision number.
	 *
	 * @return the revision number of the drawing.
	 */
	@Override
	@NotNull
	public String getRevisionNumber() {
		return revisionNumber;
	}

	/**
	 * Get the subject of the drawing.
	 *
	 * @return the subject of the drawing.
	 */
	@Override
	@NotNull
	public String getSubject() {
		return subject;
	}

	/**
	 * Get the title of the drawing.
	 *
	 * @return the title of the drawing.
	 */
	@Override
	@NotNull
	public String getTitle() {
		return title;
	}

	/**
	 * Get the total editing time in milliseconds.
	 *
	 * @return the total editing time in milliseconds.
	 */
	@Override
	public long getTotalEditingTimeMS() {
		return totalEditingTimeMS;
	}

	/**
	 * Get the user defined properties.
	 *
	 * @return an unmodifiable map of user defined properties.
	 */
	@Override
	@NotNull
	public Map<String, String> getUserProperties() {
		// The view created in the constructor, so it rejects modification.
		return userProperties;
	}
}
