/*
 * Collects the group values of a DIMENSION record and, once reading ends, turns them into the
 * concrete dimension entity chosen by group code 70.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import unnamed.EnumUtils;
import unnamed.ReadContext;

class DimensionProto extends ProtoEntity<DimensionProto> {
  private short dimType;

  public DimensionProto(Document doc) {
    super(doc);
  }

  @Override
  protected DimensionProto newCopy(Document doc) {
    return new DimensionProto(doc);
  }

  @Override
  public AcadEntity<?> loadEntity(ReadContext rctx, boolean itemIsClosed) {
    // Only the low four bits of code 70 select the type; for example, value 33 gives 33 & 15 = 1,
    // the ordinal of the second DimensionType constant.
    final DimensionType dimType = EnumUtils.getByOrdinal(DimensionType.values(), this.dimType & 15);
    // A null lookup result is treated as an unknown type, and loading aborts with the raw code
    // value.
    if (dimType == null) {
      throw new AcRuntimeException(String.format("Unknown dimension type value: %s", this.dimType));
    }
    final AcadEntity<?> dim = dimType.createEntity(this, rctx);
    return dim;
  }

  @Override
  public boolean onShort(short code, short value, ReadContext ctx) {
    switch (code) {
      // Code 70 is kept in this field instead of being queued by the base handler, so copyTo does
      // not replay it; it also enters a section on the context.
      case 70:
        this.dimType = value;
        ctx.enterSection();
        break;
      default:
        return super.onShort(code, value, ctx);
    }
    return true;
  }

  @Override
  public String getTypeName() {
    return "DIMENSION";
  }
}
