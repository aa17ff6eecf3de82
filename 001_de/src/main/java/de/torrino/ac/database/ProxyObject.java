package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

import unnamed.EnumFlags;

/**
 * A proxy object.
 */
public class ProxyObject extends ReadForWriteEntity
{
    /**
     * Creates the entity.
     *
     * @param document parent document
     */
    public ProxyObject(final Document document)
    {
        super(document);
    }

    /**
     * Gives a fresh proxy for the new document; no state from this instance is transferred here.
     */
    public ProxyObject createCopy(final Document newDocument)
    {
        return new ProxyObject(newDocument);
    }

    protected ProxyObject createProxy(Document targetDocument)
    {
        // Always returns null; newCopy and newObject go through createCopy instead.
        return null;
    }

    @Override
    protected boolean isSupported(DrawingVersion entityType)
    {
        // Proxies are refused for every entity type.
        return false;
    }

    /**
     * Gets the DXF name of proxy objects.
     *
     * @return the DXF name
     */
    @Override
    public String getTypeName()
    {
        return "ACAD_PROXY_OBJECT";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbProxyObject";
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        return PrivacyLeakFlags.ALL_VALUES;
    }

    @Override
    protected DbObject newCopy(Document document)
    {
        return createCopy(document);
    }

    @Override
    public DbObject newObject(Document document)
    {
        return createCopy(document);
    }
}
