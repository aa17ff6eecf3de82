package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Predicate1;

import java.util.function.Predicate;

/**
 * Interface for repairers.
 */
public interface Repairer
{
  /**
   * The 'yes' predicate: whatever the question is, say yes!
   */
  @NotNull
  Predicate1<String> ANSWER_YES = Predicate1.alwaysTrue();

  /**
   * The 'no' predicate: whatever the question is, say no!
   */
  @NotNull
  Predicate1<String> ANSWER_NO = Predicate1.alwaysFalse();


  /**
   * Repairs the given {@link Drawing}.
   *
   * @param drawingToRepair the drawing that should be repaired
   * @param reporterToUse   the reporter the repair process should talk to
   * @param permissionCallback around certain actions we want to internally ask "are you OK with something", for example
   *                        before deleting an entity or modifying something that may affect many other objects
   * @return a repair result
   */
  @NotNull
  RepairResult repair(@NotNull Drawing drawingToRepair,
                      @NotNull AcReporter reporterToUse,
                      @NotNull Predicate<String> permissionCallback);
}
