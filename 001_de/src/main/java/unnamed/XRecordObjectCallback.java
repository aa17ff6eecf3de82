package unnamed;

import de.torrino.ac.database.Handle;

/**
 * Callback which sets the resolved object into a deferred XRECORD handle value.
 *
 */
final class XRecordObjectCallback implements ObjectResolver {
  /**
   * The value which will receive the actual object reference.
   */
  final ExtendedDataEntry xRecord;

  /**
   * Creates a new instance with the given DXF group value.
   * @param xRecord the XRECORD value
   */
  XRecordObjectCallback(ExtendedDataEntry xRecord) {
    this.xRecord = xRecord;
  }

  @Override
  public void resolve(Handle o) {
    // Runs when the deferred handle resolves and puts the object into the placeholder entry, which
    // was already added to the XRecord.
    xRecord.replaceContext(o);
  }
}
