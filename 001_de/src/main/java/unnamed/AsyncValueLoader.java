package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.AcDsDataSection;

class AsyncValueLoader implements Runnable {
  final Document source;
  final int index;
  final Loader owner;

  AsyncValueLoader(@SuppressWarnings({"SameParameterValue"}) final Loader loader, final Document source, final int index) {
    this.owner = loader;
    this.source = source;
    this.index = index;
  }

  /**
   * Looks up the schema at the given index and stores it as the context of the owner's wrapper.
   * The list is assumed to be non-null.
   */
  @Override
  public void run() {
    final AcDsDataSection list = source.getAcdsData();
    assert (list != null);
    owner.sink.context = list.getSchema(index);
  }
}
