/*
 * Collects a VERTEX's group values before its kind is known, then builds a FaceRecord or a
 * PolygonMeshVertex from them. The kind comes from the code 70 flags, where a missing PolyMesh bit
 * means a face record. It can also come from an AcDbFaceRecord or AcDbPolygonMeshVertex marker
 * under code 100. Whichever of these is read last decides, and loadEntity throws if neither was
 * seen.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import unnamed.ReadContext;

/**
 * Prototype VERTEX, turned into a face record or a polygon mesh vertex
 * once its type is known.
 */
class ProtoVertex extends ProtoEntity<ProtoVertex>
{
  /** null = not determined, true = FaceRecord, false = PolygonMeshVertex */
  private Boolean faceRecord;

  public ProtoVertex(Document document)
  {
    super(document);
  }

  @Override
  protected ProtoVertex newCopy(Document document)
  {
    // Copying a prototype is only logged, and the copy starts with its kind undetermined.
    Debug.message("Creation of proto vertex!");
    return new ProtoVertex(document);
  }

  @Override
  public AcadEntity<?> loadEntity(ReadContext context, boolean copyChildren)
  {
    if (this.faceRecord == null)
    {
      throw new AcRuntimeException("Unknown vertex type!");
    }
    else
      return this.faceRecord
        ? new FaceRecord(this, context)
        : new PolygonMeshVertex(this, context);
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context)
  {
    switch (code)
    {
      case 70:
        faceRecord = !VertexType.forBits(value).contains(VertexType.PolyMesh);
        // Each time the kind is set, a new section is entered in the context, and the value is
        // still passed on to the base class.
        context.enterSection();
        break;
      default:
        break;
    }
    return super.onShort(code, value, context);
  }

  @Override
  public boolean onString(short code, String value, ReadContext context)
  {
    switch (code)
    {
      case 100:
        switch (value)
        {
          case "AcDbFaceRecord":
            faceRecord = true;
            context.enterSection();
            break;
          case "AcDbPolygonMeshVertex":
            faceRecord = false;
            context.enterSection();
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    return super.onString(code, value, context);
  }

  @Override
  public String getTypeName()
  {
    return "VERTEX";
  }
}
