/*
 * Records each resolved handle as a source entity of one hatch boundary path.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.HatchBoundary;

class HatchBoundaryCollector implements ObjectResolver {
  final HatchBoundary boundary;

  final HatchReader owner;

  HatchBoundaryCollector(HatchReader hatchReader, HatchBoundary hatchBoundary) {
    owner = hatchReader;
    boundary = hatchBoundary;
  }

  @Override
  public void resolve(Handle handle) {
    boundary.addSourceEntity(handle);
  }
}
