/*
 * Represents a named scale entry with a paper-to-drawing unit ratio, kept in the ACAD_SCALELIST
 * dictionary. Values arrive by DXF group code (70 flags, 300 label, 140 paper units, 141 drawing
 * units, 290 unit-scale flag) and are written back under the same codes. Unit scale is recomputed
 * from the two unit values after loading. A static table of predefined scales with fixed handles
 * can be inserted into a scale dictionary.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

public class ScaleObject extends NamedObject<ScaleObject> {
    static final EnumFlags<ProxyCapability> typeDescriptor = ProxyCapability.ERASE_CLONE_WARN_FLAGS;
    private static final String[] decompositionNames = {
            "AcadAnnotativeDecomposition",
            "AcadAnnotativeMTextDecomposition",
            "AcadNonAnnoHatchDecomposition"
    };
    private static final Short defaultVersion = 1;
    private String name2;
    private short flags;
    private double paperUnits;
    private double drawingUnits;
    private boolean unitScale;

    /**
     * Each row gives name, ratio label, paper units, drawing units and handle; for example the 1:4
     * row has 1.0 paper unit per 4.0 drawing units.
     */
    private static final ScaleDefinition[] standardScales = {
            new ScaleDefinition("A0", "1:1", 1.0, 1.0, 0x10d),
            new ScaleDefinition("A1", "1:2", 1.0, 2.0, 0x1be),
            new ScaleDefinition("A2", "1:4", 1.0, 4.0, 0x1bf),
            new ScaleDefinition("A3", "1:5", 1.0, 5.0, 0x1c0),
            new ScaleDefinition("A4", "1:8", 1.0, 8.0, 0x1c1),
            new ScaleDefinition("A5", "1:10", 1.0, 10.0, 0x1c2),
            new ScaleDefinition("A6", "1:16", 1.0, 16.0, 0x1c3),
            new ScaleDefinition("A7", "1:20", 1.0, 20.0, 0x1c4),
            new ScaleDefinition("A8", "1:30", 1.0, 30.0, 0x1c5),
            new ScaleDefinition("A9", "1:40", 1.0, 40.0, 0x1c6),
            new ScaleDefinition("B0", "1:50", 1.0, 50.0, 0x1c7),
            new ScaleDefinition("B1", "1:100", 1.0, 100.0, 0x1c8),
            new ScaleDefinition("B2", "2:1", 2.0, 1.0, 0x1c9),
            new ScaleDefinition("B3", "4:1", 4.0, 1.0, 0x1ca),
            new ScaleDefinition("B4", "8:1", 8.0, 1.0, 0x1cb),
            new ScaleDefinition("B5", "10:1", 10.0, 1.0, 0x1cc),
            new ScaleDefinition("B6", "100:1", 100.0, 1.0, 0x1cd),
    };

    ScaleObject(Document context) {
        this("", context);
    }

    public ScaleObject(String name, Document context) {
        this(name, "", 1.0, 1.0, context);
    }

    public ScaleObject(String name, String name2, double paperUnits, double drawingUnits, Document context) {
        super(name, context);
        this.name2 = name2;
        this.paperUnits = paperUnits;
        this.drawingUnits = drawingUnits;
        // Unit scale holds exactly when both units are equal, so the default 1.0 and 1.0 gives
        // true, while 1.0 against 2.0 gives false.
        this.unitScale = (paperUnits == drawingUnits);
    }

    @Override
    protected void copyFrom(DbObject<?> object, CopyContext k) {
        super.copyFrom(object, k);
        final ScaleObject s = (ScaleObject) object;
        this.name2 = s.name2;
        this.flags = s.flags;
        this.paperUnits = s.paperUnits;
        this.drawingUnits = s.drawingUnits;
        this.unitScale = s.unitScale;
    }

    @Override
    public ScaleObject newObject(Document context) {
        // Instead of building a new scale, looks up the entry of the same name in the target
        // document's scale list; without an objects section the result is null.
        final ObjectsSection objects = context.getObjects();
        return objects != null ? objects.getScaleListTable().getByName(getEntryName()) : null;
    }

    /**
     * Factory used by newCopy for the blank object that copyFrom then fills.
     */
    protected ScaleObject createScale(Document context) {
        return new ScaleObject(context);
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setPaperUnits(double paperUnits) {
        this.paperUnits = paperUnits;
    }

    public void setDrawingUnits(double drawingUnits) {
        this.drawingUnits = drawingUnits;
    }

    public void setUnitScale(boolean unitScale) {
        this.unitScale = unitScale;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion type) {
        return true;
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbScale";
    }

    @Override
    public String getTypeName() {
        return "SCALE";
    }

    // Load

    @Override
    public boolean onString(short groupCode, String stringData, ReadContext n) {
        // Group 300 is the ratio label; every other string code goes to the superclass.
        switch (groupCode) {
        case 300:
            name2 = stringData;
            return true;
        }
        return super.onString(groupCode, stringData, n);
    }

    @Override
    public boolean onDouble(short groupCode, double d, ReadContext n) {
        switch (groupCode) {
        case 140:
            paperUnits = d;
            return true;
        case 141:
            drawingUnits = d;
            return true;
        }
        return super.onDouble(groupCode, d, n);
    }

    @Override
    public boolean onShort(short groupCode, short s, ReadContext n) {
        switch (groupCode) {
        case 70:
            flags = s;
            return true;
        case 290:
            // Any nonzero short counts as true.
            unitScale = s != 0;
            return true;
        }
        return super.onShort(groupCode, s, n);
    }

    @Override
    public void visitEntity(ChangeListener settings) {
        super.visitEntity(settings);
        // Overrides whatever group 290 supplied: a scale read with 140 = 1 and 141 = 2 ends with
        // unitScale false even if 290 was 1.
        unitScale = (paperUnits == drawingUnits);
    }

    // Save

    @Override
    public void visitTable(CountingWriter _w) {
        // Groups are written under the same codes the on… handlers read, so a saved scale reloads
        // into the same fields.
        write(_w, true);
        _w.addShort(70, flags);
        _w.addString(300, name2);
        _w.addDouble(140, paperUnits);
        _w.addDouble(141, drawingUnits);
        _w.addBoolean(290, unitScale);
    }

    @Override
    public EnumFlags<ProxyCapability> getSupportedTypes() {
        return typeDescriptor;
    }

    // Scales

    @Override
    public boolean checkName(String newName) {
        // Delegates to isNameUsed for the ACAD_SCALELIST dictionary of this object's document.
        return isNameUsed(getDocument(), "ACAD_SCALELIST", newName);
    }

    static void addStandardScales(Dictionary scaleList) {
        final Document context = scaleList.getDocument();
        for (ScaleDefinition s : standardScales) {
            final ScaleObject o = new ScaleObject(s.name, s.ratioLabel, s.paperUnits, s.drawingUnits, context);
            // Each predefined scale gets its fixed handle before it is stored under its name; its
            // owner is then set to the dictionary.
            o.getHandle().setValue(s.handle);
            scaleList.putEntry(o.getName(), o, false);
            o.setOwner((DbObject) scaleList);
        }
    }

    @Override
    protected ScaleObject newCopy(Document context) {
        return createScale(context);
    }
}
