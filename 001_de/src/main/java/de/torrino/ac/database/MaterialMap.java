package de.torrino.ac.database;

import unnamed.Transform3D;

/**
 * The mapping of one of the maps of a {@link Material} (diffuse, specular, reflection, opacity,
 * bump, refraction).
 */
public class MaterialMap
{
	private double blendFactor = 1.0;
	private MappingProjection projection = MappingProjection.Planar;
	private MappingTiling tiling = MappingTiling.NoAutoTransform;
	private TextureWrapMode wrapMode = TextureWrapMode.Tile;
	private Transform3D transform = Transform3D.IDENTITY;
	private MapSource source = MapSource.ImageFile;
	private String fileName;

	public void setBlendFactor(double blendFactor)
	{
		this.blendFactor = blendFactor;
	}

	public void setProjection(MappingProjection projection)
	{
		this.projection = projection;
	}

	public void setTiling(MappingTiling tiling)
	{
		this.tiling = tiling;
	}

	public void setWrapMode(TextureWrapMode wrapMode)
	{
		this.wrapMode = wrapMode;
	}

	public void setTransform(Transform3D transform)
	{
		this.transform = transform;
	}

	public MapSource getSource()
	{
		return source;
	}

	public void setSource(MapSource source)
	{
		this.source = source;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Copies all settings of another map into this one.
	 * @param other the map to copy
	 */
	void copyFrom(MaterialMap other)
	{
		blendFactor = other.blendFactor;
		projection = other.projection;
		tiling = other.tiling;
		wrapMode = other.wrapMode;
		transform = other.transform;
		source = other.source;
		fileName = other.fileName;
	}
}
