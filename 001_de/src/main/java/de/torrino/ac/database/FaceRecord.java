/*
 * Represents one face of a polyface mesh as up to four signed, one-based references into the
 * mesh's position list. The references are read from group codes 71 to 74 and written back under
 * the same codes. They are resolved only through the owning mesh, which the mesh's listener sets
 * when the record joins its face group, so getVertices and drawWithMode need an owner. A zero slot
 * ends the list of used references. A negative reference keeps its sign in IndexedVertex, while
 * the mesh looks the position up by absolute value.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.EmptyArrays;
import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.EnumFlags;
import unnamed.ReadContext;
import unnamed.Transform3D;

public class FaceRecord extends AcadEntity<FaceRecord>
{
  /** The vertex type code */
  public final static EnumFlags<VertexType> VERTEX_TYPE = VertexType.FACE_RECORD;

  /** Its owner */
  private PolyFaceMesh owner;
  /** Connected vertex indices, up to 4. */
  private int[] indices = new int[4];

  /**
   * Both constructors leave all four references zero, so getIndices returns an empty array until
   * values are read or set.
   */
  FaceRecord(Document document)
  {
    super(document);
    indices = new int[4];
  }

  FaceRecord(ProtoVertex protoVertex, ReadContext context)
  {
    this(protoVertex.getDocument());
    // Builds an empty record first, then lets the prototype copy in the group values it collected
    // while the vertex kind was still unknown.
    protoVertex.copyTo(this, context);
  }

  @Override
  protected void copyFrom(DbObject<?> other, CopyContext context)
  {
    super.copyFrom(other, context);
    final FaceRecord faceRecord = (FaceRecord)other;
    // Cloning gives the copy its own array, so setIndices on one record does not change the other.
    this.indices = faceRecord.indices.clone();
  }

  @Override
  protected FaceRecord newCopy(Document document)
  {
    return new FaceRecord(document);
  }

  void setOwner(PolyFaceMesh newOwner)
  {
    // Keeps the typed mesh reference used by getVertices in step with the owner held by the base
    // class.
    this.owner = newOwner;
    super.setOwner(newOwner);
  }

  public int[] getIndices()
  {
    // Counts the leading nonzero slots, and the first zero ends the list. Example: {3, -5, 7, 0}
    // gives length 3 and returns {3, -5, 7}, while {0, 4, 0, 0} gives an empty array.
    int length = 0;
    while (length < 4 && this.indices[length] != 0)
    {
      length ++;
    }
    if (length == 0) return EmptyArrays.EMPTY_INTS;
    int[] result = new int[length];
    System.arraycopy(this.indices, 0, result, 0, length);
    return result;
  }

  public boolean hasNegativeIndex()
  {
    // Scans the same zero-terminated prefix as getIndices, so {1, 0, -2, 0} returns false because
    // the scan stops at the zero.
    for (int indice : indices)
    {
      if (indice < 0)
      {
        return true;
      }
      else if (indice == 0)
      {
        return false;
      }
    }
    return false;
  }

  public List<IndexedVertex> getVertices()
  {
    if (this.owner != null)
    {
      int[] idx = getIndices();
      if (idx.length == 0)
      {
        return Collections.emptyList();
      }
      else
      {
        List<IndexedVertex> result = new ArrayList<>(idx.length);
        for (int indice : idx)
        {
          // The mesh resolves the reference by absolute value as a one-based position, and the
          // IndexedVertex keeps the sign. A zero never gets here because getIndices stops at it.
          Point2 vtx = owner.getVertex(indice);
          result.add(new IndexedVertex(vtx, indice));
        }
        return result;
      }
    }
    else
    {
      // Reached whenever the owner is null, for example after the listener cleared it on removal
      // from the mesh's face group.
      throw new AcRuntimeException("No MESH for FACE!");
    }
  }

  public void setIndices(int i1, int i2, int i3, int i4)
  {
    // Overwrites all four slots. A zero in any slot ends the list seen by getIndices and hides the
    // values after it.
    this.indices[0] = i1;
    this.indices[1] = i2;
    this.indices[2] = i3;
    this.indices[3] = i4;
  }

  @Override
  public void render(EntityVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public String getTypeName()
  {
    return "VERTEX";
  }

  @Override
  public void drawWithMode(BoundingBox box, Transform3D drawTransform, ReferenceLoadMode mode)
  {
    // Needs an owner, because getVertices throws without one.
    for (IndexedVertex v : getVertices())
    {
      box.add(drawTransform.transform(v.getVertex()));
    }
  }

  @Override
  protected boolean isSupported(final de.torrino.autocad.DrawingVersion definition)
  {
    return false; // No own required classes
  }

  @Override
  public Severity getPersistence()
  {
    return Severity.Substantial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
  {
    return PrivacyLeakFlags.ALL;
  }

  @Override
  public String getObjectName()
  {
    return "AcDbFaceRecord";
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context)
  {
    switch (code)
    {
      case 70: // vertex flag
        // Flag values other than 128 are only logged. The record is accepted either way, and the
        // flag itself is not stored.
        if (value != 128)
        {
          Debug.message("PolyFace SubFace with flags %0", value);
        }
        return true;
      case 71:
      case 72:
      case 73:
      case 74:
        // Codes 71 to 74 map to slots 0 to 3, so code 73 sets indices[2].
        indices[code - 71] = value;
        return true;
      default:
        return super.onShort(code, value, context);
    }
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    writeNamedEntity(writer, false);
    // The flag is written from the fixed face-record type, not from the value that was read.
    writer.addShort(70, VertexType.FACE_RECORD.getBits().toInt());
    short code = 70;
    // The code starts at 70 and is raised before each write, so the four slots go out as 71, 72,
    // 73 and 74, zeros included.
    for (int indice : indices)
    {
      code ++;
      writer.addShort(code, indice);
    }
  }

  @Override
  public void collect(Collection<Node> nodes)
  {
    super.collect(nodes);
    nodes.add(ValueEntry.create("infVERTEXtype", VERTEX_TYPE, new EnumBitMaskPropertyInfoProvider<>(VertexType.values(), VERTEX_TYPE, VertexType.POLYGON_MESH_VERTEX), 70));
    StringBuilder out = new StringBuilder();
    int[] currentIndices = getIndices();
    // Example: indices {3, -5, 7} give the text "3, -5, 7" with codes {71, 72, 73}.
    int[] codes = new int[currentIndices.length];
    for (int i=0; i<currentIndices.length; i++)
    {
      if (i>0) { out.append(", "); }
      out.append(currentIndices[i]);
      codes[i] = 71 + i;
    }
    nodes.add(ValueEntry.create("infVERTEXreferences", out.toString(), codes));
  }
}
