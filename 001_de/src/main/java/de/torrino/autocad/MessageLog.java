/*
 * Collects log entries in insertion order and counts warnings. A null message is dropped, and
 * addEntry then returns null.
 */
package de.torrino.autocad;

import java.util.LinkedList;
import java.util.List;

import unnamed.Counter;
import unnamed.Cursor2;

public class MessageLog {
	private final List<LogMessage> entries = new LinkedList<LogMessage>();
	private Cursor2 progress = new Counter();

	public LogMessage addEntry(String msg, boolean warning) {
		if (msg != null) {
			LogMessage ls = new LogMessage(msg, warning);
			entries.add(ls);
			if (warning) {
				// Only warnings advance the counter; plain entries are stored without touching it.
				progress.incrementAndGet();
			}
			return ls;
		}
		return null;
	}

	/**
	 * Returns the live list itself, so callers see entries added later.
	 */
	public List<LogMessage> getEntries() {
		return entries;
	}
}
