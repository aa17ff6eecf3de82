/*
 * Reads the BLOCK begin entity of a DWG into a placeholder proxy and puts off creating the real
 * block until the drawing invokes the proxy's connection runner. That deferred step looks up the
 * owning block record and renames it to the name read from the stream when they differ. It then
 * creates the block, resolves its handle, initialises it and links the proxy to it. The reader
 * reports the lowest read priority.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * {@code BLOCK} reader for DWG.
 *
 */
class DwgBlockReader implements DwgFileObjectReader {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 4;

  @Override
  public @NotNull String getDxfObjectType() {
    return "BLOCK";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbBlockBegin";
  }

  @Override
  public void read(@NotNull final DwgReader reader, @NotNull final ObjectInfo info) throws IOException {
    final EntityAccessorProxy proxy = new EntityAccessorProxy(reader.getDrawing());

    // common entity data
    ReadHelper.readCommonEntityData(reader, proxy, info);
    // block name
    String block_name = reader.readVariableText();
    // The lambda is handed to the proxy rather than run now, so the owner lookup and block
    // creation happen when the drawing invokes the runner; block_name is captured for that later
    // call.
    proxy.setConnectionRunner(reader.getDrawing(), () -> {
      final AcHandle blockrecord_handle = proxy.getOwner(reader.getDrawing());
      if (blockrecord_handle == null) {
        throw new AcInternalException("BLOCK without owner: " + proxy.getHandle());
      } else {
        final AcBlockRecord br = blockrecord_handle.getObjectAs(AcBlockRecord.class);
        if (br == null) {
          throw new AcInternalException("Not a BLOCK_RECORD: " + blockrecord_handle.getObject());
        } else {
          if (!block_name.equals(br.getName())) {
            br.setName(block_name);
          }
          AcBlock block = reader.createBlock(br);
          proxy.setRealEntity(reader, block);

          // Now we can resolve the handle of the real block.
          reader.resolveHandle(block.getHandle());

          reader.initBlock(block);

          // and now set up the link
          proxy.connect();
        }
      }
    });
  }

  @Override
  public @NotNull ObjectReadPriority getPriority() {
    return ObjectReadPriority.Lowest;
  }
}
