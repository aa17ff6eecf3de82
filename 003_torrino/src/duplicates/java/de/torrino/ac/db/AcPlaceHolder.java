/*
 * Models a placeholder database object that holds no data of its own. Instances are made per
 * drawing through create, dispatched to visitors through accept, and written to DXF as the common
 * preamble only. The target version decides whether its class must be registered, and
 * getSameObject never maps it to an existing object in another drawing.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Placeholder class for {@code AcDbPlaceHolder}.
 */
public class AcPlaceHolder extends AcObject<AcPlaceHolder> {

  /**
   * The name used in DXF files.
   */
  public static final String DXF_RECORD_NAME = "ACDBPLACEHOLDER";
  /**
   * The name used in AutoCAD.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbPlaceHolder";
  /**
   * The capability set is empty, so no optional capability is declared for this object.
   */
  static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.NONE;

  public AcPlaceHolder(@NotNull Drawing dwg) {
    super(dwg);
  }

  @Nullable
  @Override
  public AcPlaceHolder getSameObject(@NotNull Drawing newDrawing) {
    // Always null, so no counterpart in newDrawing is ever reused and callers must handle the
    // null.
    return null;
  }

  @NotNull
  @Override
  protected AcPlaceHolder create(@NotNull Drawing dwg) {
    return new AcPlaceHolder(dwg);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    // Registration is needed from R13 up to, but not including, AutoCAD 2013. For example, an
    // R2000 target registers the class, while a 2013 or later target does not, and neither does
    // any pre-R13 target.
    return version.isR13orNewer() && ! version.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
  }

  @Override
  @NotNull
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The record has no body, so the preamble is the whole output.
    writePreamble(writer, false);
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlags();
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags();
  }
}
