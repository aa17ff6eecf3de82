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

    private String description = "";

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

    private final MaterialMap diffuseMap = new MaterialMap();
    private final MaterialMap specularMap = new MaterialMap();
    private final MaterialMap reflectionMap = new MaterialMap();
    private final MaterialMap opacityMap = new MaterialMap();
    private final MaterialMap bumpMap = new MaterialMap();
    private final MaterialMap refractionMap = new MaterialMap();

    /**
     * Set once group 44 (the gloss factor) is read: before it, group 73 is the projection of the
     * diffuse map, after it the specular color override.
     */
    private boolean reflectivityRead;

    public Material(Document document) {
        super(document);
    }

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
        final Material other = (Material) source;
        description = other.description;
        ambientColorOverride = other.ambientColorOverride;
        ambientFactor = other.ambientFactor;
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
        diffuseMap.copyFrom(other.diffuseMap);
        specularMap.copyFrom(other.specularMap);
        reflectionMap.copyFrom(other.reflectionMap);
        opacityMap.copyFrom(other.opacityMap);
        bumpMap.copyFrom(other.bumpMap);
        refractionMap.copyFrom(other.refractionMap);
    }

    /**
     * The material of the same name in the other document, if there is one.
     */
    @Override
    public Material newObject(Document destinationDb) {
        final ObjectsSection objects = destinationDb.getObjects();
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
        final Material copy = cloneFor(mappingContext);
        if (objects != null) {
            final Dictionary materialDict = objects.getOrCreateDictionary("ACAD_MATERIAL");
            materialDict.putEntry(copy.getName(), copy);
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

    public MaterialMap getDiffuseMap() {
        return diffuseMap;
    }

    public MaterialMap getSpecularMap() {
        return specularMap;
    }

    public MaterialMap getReflectionMap() {
        return reflectionMap;
    }

    public MaterialMap getOpacityMap() {
        return opacityMap;
    }

    public MaterialMap getBumpMap() {
        return bumpMap;
    }

    public MaterialMap getRefractionMap() {
        return refractionMap;
    }

    // Load

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 1:
                setName(value);
                return true;
            case 2:
                description = value;
                return true;
            default:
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
            case 73:
                if (reflectivityRead) {
                    specularColorOverride = value != 0;
                    return true;
                }
                break;
        }
        return super.onShort(code, value, context);
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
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
                return super.onDouble(code, value, context);
        }
    }

    // Save

    @Override
    public void visitTable(CountingWriter writer) {
        writeFields(writer);
        writer.addString(1, getName());
        writer.addString(2, description);
        writer.addShort(70, ambientColorOverride ? 1 : 0);
        writer.addDouble(40, ambientFactor);
        if (ambientColorOverride && ambientColor != null) {
            writer.addInt(90, ambientColor.getEncodedValue());
        }
        writer.addShort(71, diffuseColorOverride ? 1 : 0);
        writer.addDouble(41, diffuseFactor);
        if (diffuseColorOverride && diffuseColor != null) {
            writer.addInt(91, diffuseColor.getEncodedValue());
        }
        writer.addDouble(44, reflectivity);
        writer.addShort(73, specularColorOverride ? 1 : 0);
        writer.addDouble(45, specularFactor);
        if (specularColorOverride && specularColor != null) {
            writer.addInt(92, specularColor.getEncodedValue());
        }
        writer.addDouble(140, opacity);
        writer.addDouble(145, refractionIndex);
        writeExtras(writer);
    }

    @Override
    public boolean checkName(String newName) {
        return isNameUsed(getDocument(), "ACAD_MATERIAL", newName);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
