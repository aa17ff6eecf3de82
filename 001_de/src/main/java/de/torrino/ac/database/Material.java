/*
 * Material object that keeps ambient, diffuse and specular colour settings, a gloss factor,
 * opacity, refraction index and six texture maps, read from group codes and written back in a
 * fixed order. Each onX handler first checks the material's own codes, then offers the code to
 * each map in getMaps order, then passes it to the superclass. The reflectivityRead flag carries
 * state across handler calls so that the two meanings of group 73 can be told apart. For copying,
 * newObject reuses a material of the same name in the destination, while newCopyIn clones this one
 * and enters the clone into the destination's ACAD_MATERIAL dictionary.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * A material object, kept in the ACAD_MATERIAL dictionary.
 */
public class Material extends NamedObject<Material> {

    /** Proxy capabilities of the MATERIAL class. */
    static final EnumFlags<ProxyCapability> DEFAULT_TYPE = ProxyCapability.ERASE_CLONE_WARN_FLAGS;

    /** Name of the standard material of entities taking the material of their layer. */
    static final String NAME_BY_LAYER = "ByLayer";
    /** Name of the standard material of entities taking the material of their block. */
    static final String NAME_BY_BLOCK = "ByBlock";
    /** Name of the standard default material. */
    static final String NAME_GLOBAL = "Global";

    /**
     * Group codes of the maps: scale (blend factor), source, file name, projection, tiling,
     * auto transform, matrix values (see {@link TextureMapping}).
     */
    private static final short[] DIFFUSE_CODES = { 42, 72, 3, 73, 74, 75, 43 };
    /**
     * Each array uses the diffuse slot order, so slot three is the file name (group 3 for diffuse,
     * 4 for specular), and slot four is the projection, which for diffuse is group 73, the group
     * that clashes with the specular colour override.
     */
    private static final short[] SPECULAR_CODES = { 46, 77, 4, 78, 79, 170, 47 };
    private static final short[] REFLECTION_CODES = { 48, 171, 6, 172, 173, 174, 49 };
    private static final short[] OPACITY_CODES = { 141, 175, 7, 176, 177, 178, 142 };
    private static final short[] BUMP_CODES = { 143, 179, 8, 270, 271, 272, 144 };
    private static final short[] REFRACTION_CODES = { 146, 273, 9, 274, 275, 276, 147 };

    /**
     * Written as group 2 on save even when it was never set, so an unset description is saved as
     * an empty string.
     */
    private String description = "";

    /**
     * Each override flag decides whether its colour is written: group 90, 91 or 92 is only saved
     * when the flag is true and the colour is non-null.
     */
    private boolean ambientColorOverride;
    private double ambientFactor = 1.0;
    private Colour ambientColor;

    private boolean diffuseColorOverride;
    private double diffuseFactor = 1.0;
    private Colour diffuseColor;

    private boolean specularColorOverride;
    private double specularFactor = 1.0;
    private Colour specularColor;
    /** The gloss factor, stored between the specular and the reflection map. */
    private double reflectivity = 0.5;

    private double opacity = 1.0;
    private double refractionIndex = 1.0;

    /**
     * Each map is built with its own code array, so it accepts only the groups listed there and
     * declines all others.
     */
    private TextureMapping diffuseMap = new TextureMapping(DIFFUSE_CODES);
    private TextureMapping specularMap = new TextureMapping(SPECULAR_CODES);
    private TextureMapping reflectionMap = new TextureMapping(REFLECTION_CODES);
    private TextureMapping opacityMap = new TextureMapping(OPACITY_CODES);
    private TextureMapping bumpMap = new TextureMapping(BUMP_CODES);
    private TextureMapping refractionMap = new TextureMapping(REFRACTION_CODES);

    /**
     * Set once group 44 (the gloss factor) is read: before it, group 73 is the projection of the
     * diffuse map, after it the specular color override.
     */
    private boolean reflectivityRead;

    /**
     * Starts without a name; on load, group 1 sets it through onString.
     */
    public Material(Document document) {
        super(document);
    }

    /**
     * Used by the three factory methods below to create the ByBlock, ByLayer and Global materials.
     */
    Material(String name, Document document) {
        super(name, document);
    }

    /** Creates the standard material used by entities taking the material of their block. */
    static Material createByBlock(Document document) {
        return new Material(NAME_BY_BLOCK, document);
    }

    /** Creates the standard material used by entities taking the material of their layer. */
    static Material createByLayer(Document document) {
        return new Material(NAME_BY_LAYER, document);
    }

    /** Creates the standard default material. */
    static Material createGlobal(Document document) {
        return new Material(NAME_GLOBAL, document);
    }

    @Override
    protected void copyFrom(DbObject<?> source, CopyContext context) {
        super.copyFrom(source, context);
        // The source must be a Material, otherwise the cast throws ClassCastException.
        final Material other = (Material) source;
        description = other.description;
        ambientColorOverride = other.ambientColorOverride;
        ambientFactor = other.ambientFactor;
        // Colour references are assigned, so both materials hold the same Colour objects.
        ambientColor = other.ambientColor;
        diffuseColorOverride = other.diffuseColorOverride;
        diffuseFactor = other.diffuseFactor;
        diffuseColor = other.diffuseColor;
        specularColorOverride = other.specularColorOverride;
        specularFactor = other.specularFactor;
        specularColor = other.specularColor;
        reflectivity = other.reflectivity;
        opacity = other.opacity;
        refractionIndex = other.refractionIndex;
        // The maps are new TextureMapping objects built from the source maps, so the copy does not
        // hold the source's map instances; reflectivityRead is not copied, because it only matters
        // while reading.
        diffuseMap = new TextureMapping(other.diffuseMap);
        specularMap = new TextureMapping(other.specularMap);
        reflectionMap = new TextureMapping(other.reflectionMap);
        opacityMap = new TextureMapping(other.opacityMap);
        bumpMap = new TextureMapping(other.bumpMap);
        refractionMap = new TextureMapping(other.refractionMap);
    }

    /**
     * The material of the same name in the other document, if there is one.
     */
    @Override
    public Material newObject(Document destinationDb) {
        final ObjectsSection objects = destinationDb.getObjects();
        // Returns null when the destination has no objects section; otherwise it returns whatever
        // the material table lookup by this name gives.
        return objects != null ? objects.getMaterialTable().getByName(getName()) : null;
    }

    @Override
    protected Material newCopy(Document destinationDb) {
        return new Material(destinationDb);
    }

    /**
     * The copy is entered into the destination's ACAD_MATERIAL dictionary.
     */
    @Override
    protected Material newCopyIn(CopyContext mappingContext, Document destinationDb) {
        final ObjectsSection objects = destinationDb.getObjects();
        // The clone is made even when the destination has no objects section; in that case it is
        // returned without a dictionary entry or owner.
        final Material copy = cloneFor(mappingContext);
        if (objects != null) {
            final Dictionary materialDict = objects.getOrCreateDictionary("ACAD_MATERIAL");
            materialDict.putEntry(copy.getName(), copy);
            // The dictionary becomes the owner, so the copy belongs to the ACAD_MATERIAL
            // dictionary it was entered into.
            copy.setOwner((DbObject<?>) materialDict);
        }
        return copy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAmbientColorOverride() {
        return ambientColorOverride;
    }

    public void setAmbientColorOverride(boolean ambientColorOverride) {
        this.ambientColorOverride = ambientColorOverride;
    }

    public void setAmbientFactor(double ambientFactor) {
        this.ambientFactor = ambientFactor;
    }

    public void setAmbientColor(Colour ambientColor) {
        this.ambientColor = ambientColor;
    }

    public boolean isDiffuseColorOverride() {
        return diffuseColorOverride;
    }

    public void setDiffuseColorOverride(boolean diffuseColorOverride) {
        this.diffuseColorOverride = diffuseColorOverride;
    }

    public void setDiffuseFactor(double diffuseFactor) {
        this.diffuseFactor = diffuseFactor;
    }

    public void setDiffuseColor(Colour diffuseColor) {
        this.diffuseColor = diffuseColor;
    }

    public boolean isSpecularColorOverride() {
        return specularColorOverride;
    }

    public void setSpecularColorOverride(boolean specularColorOverride) {
        this.specularColorOverride = specularColorOverride;
    }

    public void setSpecularFactor(double specularFactor) {
        this.specularFactor = specularFactor;
    }

    public void setSpecularColor(Colour specularColor) {
        this.specularColor = specularColor;
    }

    public void setReflectivity(double reflectivity) {
        this.reflectivity = reflectivity;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public void setRefractionIndex(double refractionIndex) {
        this.refractionIndex = refractionIndex;
    }

    /**
     * Returns the live map object, so changes made through it change this material.
     */
    public ImageOptions getDiffuseMap() {
        return diffuseMap;
    }

    public ImageOptions getSpecularMap() {
        return specularMap;
    }

    public ImageOptions getReflectionMap() {
        return reflectionMap;
    }

    public ImageOptions getOpacityMap() {
        return opacityMap;
    }

    public ImageOptions getBumpMap() {
        return bumpMap;
    }

    public ImageOptions getRefractionMap() {
        return refractionMap;
    }

    // Load

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        // Codes 1 and 2 are handled before the maps are asked, so no map ever sees the name or the
        // description.
        switch (code) {
            case 1:
                setName(value);
                return true;
            case 2:
                description = value;
                return true;
            default:
                for (TextureMapping map : getMaps()) {
                    if (map.onString(code, value, context)) {
                        return true;
                    }
                }
                return super.onString(code, value, context);
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 70:
                ambientColorOverride = value != 0;
                return true;
            case 71:
                diffuseColorOverride = value != 0;
                return true;
            // For the sequence 42, 72, 3, 73, ..., 44, 73 the first 73 breaks out to the maps and
            // becomes the diffuse projection, and the second sets specularColorOverride because
            // group 44 has set reflectivityRead in between.
            case 73:
                if (reflectivityRead) {
                    specularColorOverride = value != 0;
                    return true;
                }
                break;
        }
        // The first map that accepts the code wins, so the order of getMaps decides any group two
        // maps could claim.
        for (TextureMapping map : getMaps()) {
            if (map.onShort(code, value, context)) {
                return true;
            }
        }
        return super.onShort(code, value, context);
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        // Only the three colour groups are handled here; integer groups are never offered to the
        // maps.
        switch (code) {
            case 90:
                ambientColor = Colour.fromRaw(value);
                return true;
            case 91:
                diffuseColor = Colour.fromRaw(value);
                return true;
            case 92:
                specularColor = Colour.fromRaw(value);
                return true;
            default:
                return super.onInt(code, value, context);
        }
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 40:
                ambientFactor = value;
                return true;
            case 41:
                diffuseFactor = value;
                return true;
            case 44:
                reflectivity = value;
                // From here on a group 73 is read as the specular colour override instead of the
                // diffuse projection.
                reflectivityRead = true;
                return true;
            case 45:
                specularFactor = value;
                return true;
            case 140:
                opacity = value;
                return true;
            case 145:
                refractionIndex = value;
                return true;
            default:
                for (TextureMapping map : getMaps()) {
                    if (map.onDouble(code, value, context)) {
                        return true;
                    }
                }
                return super.onDouble(code, value, context);
        }
    }

    @Override
    public boolean onEnd(ReadContext context) {
        // Every map gets onEnd, whether or not it read any groups, before the superclass finishes
        // the object.
        for (TextureMapping map : getMaps()) {
            map.onEnd(context);
        }
        return super.onEnd(context);
    }

    /** The six maps in the order of their groups. */
    private TextureMapping[] getMaps() {
        // A fresh array is built on each call, so it always holds the current map fields,
        // including those replaced by copyFrom.
        return new TextureMapping[] { diffuseMap, specularMap, reflectionMap, opacityMap, bumpMap, refractionMap };
    }

    // Save

    @Override
    public void visitTable(CountingWriter writer) {
        // Common object fields come first and writeExtras comes last, around the material's own
        // groups.
        writeFields(writer);
        writer.addString(1, getName());
        writer.addString(2, description);
        writer.addShort(70, ambientColorOverride ? 1 : 0);
        writer.addDouble(40, ambientFactor);
        // On load, group 90 sets the colour whether or not 70 was set, but on save the colour is
        // dropped unless the override is on.
        if (ambientColorOverride && ambientColor != null) {
            writer.addInt(90, ambientColor.getEncodedValue());
        }
        writer.addShort(71, diffuseColorOverride ? 1 : 0);
        writer.addDouble(41, diffuseFactor);
        if (diffuseColorOverride && diffuseColor != null) {
            writer.addInt(91, diffuseColor.getEncodedValue());
        }
        // The diffuse map is written before group 44, so its projection group 73 comes before
        // reflectivityRead is set when the file is read back.
        diffuseMap.visitTable(writer);
        // Group 44 must come before 73 here; otherwise a reader would give the specular override
        // to the diffuse map's projection.
        writer.addDouble(44, reflectivity);
        writer.addShort(73, specularColorOverride ? 1 : 0);
        writer.addDouble(45, specularFactor);
        if (specularColorOverride && specularColor != null) {
            writer.addInt(92, specularColor.getEncodedValue());
        }
        // The remaining maps follow their own scalar groups in the same order that getMaps offers
        // codes on load.
        specularMap.visitTable(writer);
        reflectionMap.visitTable(writer);
        writer.addDouble(140, opacity);
        opacityMap.visitTable(writer);
        bumpMap.visitTable(writer);
        writer.addDouble(145, refractionIndex);
        refractionMap.visitTable(writer);
        writeExtras(writer);
    }

    @Override
    public boolean checkName(String newName) {
        // Returns the result of isNameUsed on the document's ACAD_MATERIAL dictionary for the new
        // name.
        return isNameUsed(getDocument(), "ACAD_MATERIAL", newName);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        // Type name under which MATERIAL objects are written.
        return "MATERIAL";
    }

    @Override
    public String getSubclassMarker() {
        // Subclass marker written for the material's own data.
        return "AcDbMaterial";
    }
}
