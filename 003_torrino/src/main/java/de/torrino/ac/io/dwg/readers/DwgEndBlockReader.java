package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEndBlock;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for the entity that ends a block definition. Everything it carries is read by the common
 * entity code, so it adds no fields of its own.
 */
class DwgEndBlockReader extends DwgEntityReader<AcEndBlock>
{
    public static final int DWG_OBJECT_TYPE = 0x05;

    /**
     * Returns the DXF object type of all objects of this type
     *
     * @return the DXF object type of all objects of this type
     */
    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "ENDBLK";
    }

    /**
     * Returns the AC CLASS of all objects of this type
     *
     * @return the AC CLASS of all objects of this type
     */
    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockEnd";
    }

    @NotNull
    @Override
    public AcEndBlock create(@NotNull DwgReader reader)
    {
        // Each call creates a fresh entity tied to the drawing being read.
        return new AcEndBlock(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectInfo,
                                    @NotNull AcEndBlock object) throws IOException
    {
        // No data beyond superclass
    }

  @Override
  public @Nullable Integer getDwgObjectType() {
    // A fixed type number lets ENDBLK be found by number rather than only by class name.
    return DWG_OBJECT_TYPE;
  }

  @Override
  public @NotNull Class<AcEndBlock> getDecaffClass() {
    return AcEndBlock.class;
  }
}
