/*
 * Reads a detail view style after the base model-doc view style data. First comes a format version
 * and the setup flags, then four groups in fixed stream order: identifier, boundary line, view
 * label and detail boundary. Each group mixes direct values with handle references. Each handle
 * goes to a callback that assigns the target object when it has the expected type, or warns with
 * the expected DXF type name and leaves the field unchanged. The symbol block is the one reference
 * assigned without a type check.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcDetailViewStyle;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcModelDocViewStyle;
import de.torrino.ac.db.AcSectionViewStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading detail view style objects.
 */
class DwgDetailViewStyleReader extends DwgModelDocViewStyleReader<AcDetailViewStyle> {

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                                  @NotNull AcDetailViewStyle acDetailViewStyle) throws IOException {
        // The base class fields come first in the stream, so super must run before anything here
        // is read.
        super.readObjectData(reader, objectReadInfo, acDetailViewStyle);

        acDetailViewStyle.setFormatVersion(reader.readBitShort());
        acDetailViewStyle.setSetupFlags(AcDetailViewStyle.SetupFlags.fromInternal(reader.readBitLong()));

        long handleRef = acDetailViewStyle.getHandle().getValue(); // base handle for relative reference
        // The group objects are fetched once so the handle callbacks below can capture them and
        // set fields on these same instances.
        AcDetailViewStyle.Identifier identifier = acDetailViewStyle.getIdentifier();
        AcDetailViewStyle.DetailBoundaryLine detailBoundaryLine = acDetailViewStyle.getDetailBoundaryLine();
        AcDetailViewStyle.ViewLabel viewLabel = acDetailViewStyle.getViewLabel();
        AcDetailViewStyle.DetailBoundary detailBoundary = acDetailViewStyle.getDetailBoundary();

        // If the handle does not lead to an AcTextStyle, a STYLE warning is shown and the
        // identifier keeps its previous text style.
        reader.readHandleAndAddResolver(handleRef, handle -> {
            @Nullable AcTextStyle acTextStyle = handle.getObjectAs(AcTextStyle.class);
            if (acTextStyle == null) {
                reader.showHandleReferenceWarning(handle, "STYLE");
            } else {
                identifier.setTextStyle(acTextStyle);
            }
        });
        identifier.setTextColor(reader.readCmColor());
        identifier.setTextHeight(reader.readBitDouble());
        // The result of getObjectAs is assigned as it is, so a handle to a non-block object sets
        // the symbol to null without a warning.
        reader.readHandleAndAddResolver(handleRef, handle -> {
            identifier.setSymbol(handle.getObjectAs(AcBlockRecord.class));
        });
        identifier.setUnknownText(reader.readVariableText());
        identifier.setUnknownReal(reader.readBitDouble());
        // The identifier placement is read as a raw char and, unlike the later enum fields, is
        // converted without a fallback value.
        identifier.setIdentifierPlacement(AcDetailViewStyle.IdentifierPlacement.fromInternal(reader.readRawChar()));
        identifier.setSymbolColor(reader.readCmColor());
        identifier.setSymbolSize(reader.readBitDouble());

        reader.readHandleAndAddResolver(handleRef, handle -> {
            @Nullable AcLineType acLineType = handle.getObjectAs(AcLineType.class);
            if (acLineType == null) {
                reader.showHandleReferenceWarning(handle, "LTYPE");
            } else {
                detailBoundaryLine.setLineType(acLineType);
            }
        });
        // The line weight is read as a bit long and narrowed to short, so values outside the short
        // range wrap.
        detailBoundaryLine.setLineWeight((short) reader.readBitLong());
        detailBoundaryLine.setLineColor(reader.readCmColor());

        reader.readHandleAndAddResolver(handleRef, handle -> {
            @Nullable AcTextStyle acTextStyle = handle.getObjectAs(AcTextStyle.class);
            if (acTextStyle == null) {
                reader.showHandleReferenceWarning(handle, "STYLE");
            } else {
                viewLabel.setTextStyle(acTextStyle);
            }
        });
        viewLabel.setTextColor(reader.readCmColor());
        viewLabel.setTextHeight(reader.readBitDouble());
        // The current value is passed as the fallback, so an unmapped code keeps the preset
        // position.
        viewLabel.setTextPosition(AcSectionViewStyle.AttachmentPoint.fromInternal(reader.readBitLong(), viewLabel.getTextPosition())); // TODO: DWG, PDF docs differ, take defined default value
        viewLabel.setDistanceFromView(reader.readBitDouble());
        viewLabel.setTextAlignment(AcModelDocViewStyle.TextAlignment.fromInternal(reader.readBitLong(), viewLabel.getTextAlignment())); // TODO: DWG, PDF docs differ, take defined default value
        viewLabel.setLabelContent(reader.readVariableText());

        // The connection line and the model edge line each have their own line type handle, read
        // in that order with the same type check.
        reader.readHandleAndAddResolver(handleRef, handle -> {
            @Nullable AcLineType acLineType = handle.getObjectAs(AcLineType.class);
            if (acLineType == null) {
                reader.showHandleReferenceWarning(handle, "LTYPE");
            } else {
                detailBoundary.setConnectionLineType(acLineType);
            }
        });
        detailBoundary.setConnectionLineWeight((short) reader.readBitLong());
        detailBoundary.setConnectionLineColor(reader.readCmColor());
        reader.readHandleAndAddResolver(handleRef, handle -> {
            @Nullable AcLineType acLineType = handle.getObjectAs(AcLineType.class);
            if (acLineType == null) {
                reader.showHandleReferenceWarning(handle, "LTYPE");
            } else {
                detailBoundary.setModelEdgeLineType(acLineType);
            }
        });
        detailBoundary.setModelEdgeLineWeight((short) reader.readBitLong());
        detailBoundary.setModelEdgeLineColor(reader.readCmColor());
        // The model edge type is a raw char; an unmapped code keeps the current type.
        detailBoundary.setModelEdgeType(AcDetailViewStyle.ModelEdge.fromInternal(reader.readRawChar(), detailBoundary.getModelEdgeType())); // TODO: DWG, PDF docs differ, take defined default value
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "ACDBDETAILVIEWSTYLE";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbDetailViewStyle";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    protected @NotNull AcDetailViewStyle create(@NotNull DwgReader reader) {
        return new AcDetailViewStyle(reader.getDrawing());
    }

    @Override
    public @NotNull Class<AcDetailViewStyle> getDecaffClass() {
        return AcDetailViewStyle.class;
    }
}
