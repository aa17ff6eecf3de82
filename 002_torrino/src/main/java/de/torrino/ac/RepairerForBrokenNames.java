/*
 * Scans every entry of every table collection in a drawing for an empty name. Where the user
 * agrees, it gives that entry a generated name built from a timestamp fixed when the repairer is
 * constructed and a running counter. Progress is reported once per entry.
 */
package de.torrino.ac;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcTableEntry;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.i18n.I18n;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

class RepairerForBrokenNames implements Repairer {

  /**
   * The %s slot receives basicDate and the %d slot the counter value, so every name from one
   * repairer shares a prefix and differs only in the trailing number.
   */
  private static final String NEW_NAME_FORMAT = "AUDIT_I_%s-%d";

  static final String I18N_TAG_QUESTION_FIX_EMPTY_NAME = "askTableHasEmptyName1";
  static final String I18N_TAG_FIXED_EMPTY_NAME = "msgFixedEmptyName";

  @NotNull
  private final String basicDate;
  @NotNull
  private final Counter counter = new SimpleCounter(-1);

  RepairerForBrokenNames() {
    final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    this.basicDate = LocalDateTime.now().format(formatter);
  }

  @NotNull
  @Override
  public RepairResult repair(@NotNull Drawing drawing, @NotNull final AcReporter reporter, @NotNull final Predicate<String> askUserIfSave) {
    final AcTables tables = drawing.getTables();
    final List<AcTableEntry> tableEntries = new LinkedList<>();
    for (final AcTables.TableCollection tableCollection : tables.getTables()) {
      tableEntries.addAll(tableCollection.getTableEntries());
    }

    long progress = 0;
    final long progressMax = tableEntries.size();
    int errorCount = 0;
    for (final AcTableEntry entry : tableEntries) {
      if (entry.getName().isEmpty()) {
        errorCount++;
        // Built before the rename, so the status message can show the entry as it was, next to its
        // new name.
        final String entryAsString = AcHandledObject.toString(entry);
        // Entries the user declines still count toward errorCount.
        if (askUserIfSave.test(I18n.format(I18N_TAG_QUESTION_FIX_EMPTY_NAME, entryAsString))) {
          // Ja, Name reparieren
          entry.setName(String.format(NEW_NAME_FORMAT, basicDate, counter.add1()));
          reporter.showStatusRes(I18N_TAG_FIXED_EMPTY_NAME, entryAsString, entry.getName());
        }
      }
      progress++;
      reporter.showProgress(progress, progressMax);
    }

    return errorCount == 0 ? RepairResult.NULL : new RepairResult(errorCount, counter.getValue() + 1);
  }

}
