/*
 * Counts a drawing's entities per layer, separately for model space and paper space, by visiting
 * each entity through the AcConverter callbacks with a Collector that carries the target map, a
 * fallback layer and a multiplier. convert(Drawing) must run first: it creates one empty counter
 * for every layer in the layer table and then walks both entity sets. Block references descend
 * into their block definitions with a child Collector, so block contents are counted under the
 * referencing layer and multiplied by array sizes. The getters expose read-only views of the maps
 * and turn them into per-layer statistics sorted by layer name.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EntitiesPerLayerCounter implements AcConverter<EntitiesPerLayerCounter.Collector>
{
	/**
	 * Both maps are null until convert(Drawing) runs and are replaced by fresh maps on every call,
	 * so views fetched earlier keep showing the previous drawing's counts.
	 */
	private Map<String, AcEntityCounter> modelCountsPerLayer;
	private Map<String, AcEntityCounter> paperCountsPerLayer;

	@Override
	public void convert(@NotNull Drawing drawing)
	{
		this.modelCountsPerLayer = new HashMap<>();
		this.paperCountsPerLayer = new HashMap<>();

		AcLayer defaultLayer = drawing.getDefaultLayer();
		for (String layerName: drawing.getTables().getLayerTable().keys())
		{
			// Replaces the table key with the layer object's own name, because Collector looks
			// counters up by AcLayer.getName(), so the map keys must match that name.
			layerName = drawing.requireLayer(layerName).getName();

			// Every layer gets a counter even if no entity uses it, so unused layers still appear
			// in the results and lookups for layers from the table find a counter.
			this.modelCountsPerLayer.put(layerName, new AcEntityCounter());
			this.paperCountsPerLayer.put(layerName, new AcEntityCounter());
		}

		AcEntitySet modelSet = drawing.getEntities().getModelSpaceEntitySet();
		// Top-level collectors use the drawing's default layer as the fallback for entities with
		// no layer or on layer 0, and a multiplier of 1.
		convert(modelSet, new Collector(defaultLayer, this.modelCountsPerLayer));

		AcEntitySet paperSet = drawing.getEntities().getPaperSpaceEntitySet();
		convert(paperSet, new Collector(defaultLayer, this.paperCountsPerLayer));
	}

	@Override
	public void convert(@NotNull AcLwPolyline entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcEllipse entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcSpline entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcMText entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcHatch entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcHelix entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcImage entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcWipeout entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcLeader entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcViewport entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcTolerance entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcMLine entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcTable entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcRegion entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull Ac3dSolid entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcBody entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcExtrudedSurface entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcLoftedSurface entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcPlaneSurface entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcRevolvedSurface entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcSurface entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcSweptSurface entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcLight entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull Ac3dFace entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcArc entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcBlock entity, Collector collector)
	{
		countEntity(entity, collector);
		// The block's own entities are counted with the same collector, so they inherit its
		// fallback layer and multiplier unchanged.
		convert(entity.getEntities(), collector);
	}

	@Override
	public void convert(@NotNull AcCircle entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcDimension<?> entity, Collector collector)
	{
		// countEntity returns the layer the dimension was actually counted on, which becomes the
		// fallback layer for its block's contents.
		AcLayer layer = countEntity(entity, collector);
		AcBlock block = entity.getBlock();
		if (block != null)
		{
			Collector blockCollector = new Collector(layer, collector);
			convert(block, blockCollector);
		}
	}

	@Override
	public void convert(@NotNull AcInsert entity, Collector collector)
	{
		// Block contents on layer 0 or with no layer are credited to this insert's effective
		// layer; when the insert itself is on layer 0 that is the outer fallback, so a layer-0
		// insert placed inside a block inserted on Walls passes Walls further down.
		AcLayer layer = countEntity(entity, collector);
		AcBlock block = entity.getBlock();
		if (block != null)
		{
			// Each entity inside the block counts rows × columns times, compounded with the parent
			// multiplier: an insert with 2 rows and 3 columns gives 6, and a 1×4 insert nested
			// inside it makes each inner entity count 24 times.
			Collector blockCollector = new Collector(layer, collector, entity.getRows() * entity.getColumns());
			convert(block, blockCollector);
		}
	}

	@Override
	public void convert(@NotNull AcIdBlockReference entity, Collector collector)
	{
		AcLayer layer = countEntity(entity, collector);
		AcBlock block = entity.getBlock();
		if (block != null)
		{
			Collector blockCollector = new Collector(layer, collector);
			convert(block, blockCollector);
		}
	}

	@Override
	public void convert(@NotNull AcOleFrame entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcOle2Frame entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcMesh entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcMLeader entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcRay entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcXLine entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcLine entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcPoint entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	/**
	 * Counts the polyline, then credits all its vertices at once by counting the first vertex with
	 * factor nrOfVertices, so every vertex is recorded under the first vertex's layer and type; a
	 * polyline with no vertices adds only itself.
	 */
	private void convertPoly(@NotNull AcPolyline<?, ?, ?> entity, Collector collector)
	{
		countEntity(entity, collector);
		AcEntitySet vertices = entity.getVertices();
		int nrOfVertices = vertices.getNrOfEntities();
		if (nrOfVertices > 0)
		{
			AcEntity<?> firstVertex = vertices.getEntity(0);
			countEntity(firstVertex, collector, nrOfVertices);
		}
	}

	@Override
	public void convert(@NotNull AcPolyline2D entity, Collector collector)
	{
		convertPoly(entity, collector);
	}

	@Override
	public void convert(@NotNull AcPolyline3D entity, Collector collector)
	{
		convertPoly(entity, collector);
	}

	@Override
	public void convert(@NotNull AcPolyMesh entity, Collector collector)
	{
		convertPoly(entity, collector);
	}

	@Override
	public void convert(@NotNull AcPolyFaceMesh entity, Collector collector)
	{
		// convertPoly has already counted the mesh and its vertices; the faces follow the same
		// first-entry-times-count scheme.
		convertPoly(entity, collector);
		AcEntitySet faces = entity.getFaces();
		int nrOfFaces = faces.getNrOfEntities();
		if (nrOfFaces > 0)
		{
			AcEntity<?> firstFace = faces.getEntity(0);
			countEntity(firstFace, collector, nrOfFaces);
		}

	}

	@Override
	public void convert(@NotNull AcShape entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcSolid entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcText entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcTrace entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcAttributeDefinition entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcAttribute entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	@Override
	public void convert(@NotNull AcEntitySet<?> entitySet, Collector collector)
	{
		// Each entity dispatches back into the matching convert overload through entity.convert,
		// so nested blocks recurse through this loop.
		for (Iterator<?> iterator = entitySet.getEntities().iterator(); iterator.hasNext(); )
		{
			AcEntity<?> entity = (AcEntity<?>) iterator.next();
			entity.convert(this, collector);
		}
	}

	@Override
	public void convert(@NotNull AcEntity<?> entity, Collector collector)
	{
		countEntity(entity, collector);
	}

	private static AcLayer countEntity(AcEntity<?> entity, Collector collector)
	{
		return collector.countEntity(entity);
	}

	private static AcLayer countEntity(AcEntity<?> entity, Collector collector, int factor)
	{
		return collector.countEntity(entity, factor);
	}

	/**
	 * Throws NullPointerException before convert(Drawing) has run, since
	 * Collections.unmodifiableMap rejects null; the view blocks changes to the map, but the
	 * AcEntityCounter values are the live counters.
	 */
	public Map<String, AcEntityCounter> getModelCountsPerLayer()
	{
		return Collections.unmodifiableMap(this.modelCountsPerLayer);
	}

	public Map<String, AcEntityCounter> getPaperCountsPerLayer()
	{
		return Collections.unmodifiableMap(this.paperCountsPerLayer);
	}

	public Map<String, Collection<PropertyInfo>> getModelSpaceStatistics()
	{
		return getStatistics(this.getModelCountsPerLayer());
	}

	public Map<String, Collection<PropertyInfo>> getPaperSpaceStatistics()
	{
		return getStatistics(this.getPaperCountsPerLayer());
	}

	private static Map<String, Collection<PropertyInfo>> getStatistics(Map<String, AcEntityCounter> countsPerLayer)
	{
		// The TreeMap orders the result by AcLayer.LAYER_NAME_COMPARATOR, independent of the
		// HashMap's iteration order.
		Map<String, Collection<PropertyInfo>> result = new TreeMap<>(AcLayer.LAYER_NAME_COMPARATOR);
		for (Map.Entry<String, AcEntityCounter> countEntry : countsPerLayer.entrySet())
		{
			AcEntityCounter entityCounter = countEntry.getValue();
			Collection<PropertyInfo> statistics = AcEntityCounter.createStatistics(entityCounter, true);
			result.put(countEntry.getKey(), statistics);
		}

		return result;
	}

	/**
	 * Carries the shared per-layer map, the fallback layer for layer-0 or layerless entities, and
	 * the running multiplier; the constructors are private, so only the outer class builds
	 * collectors.
	 */
	public static class Collector
	{
		private final AcLayer insertLayer;
		private final Map<String, AcEntityCounter> countsPerLayer;
		private final int multiply;

		private Collector(AcLayer insertLayer, Map<String, AcEntityCounter> countsPerLayer)
		{
			this(insertLayer, countsPerLayer, 1);
		}

		private Collector(AcLayer insertLayer, Map<String, AcEntityCounter> countsPerLayer, int multiply)
		{
			this.insertLayer = insertLayer;
			this.countsPerLayer = countsPerLayer;
			this.multiply = multiply;
		}

		private Collector(AcLayer insertLayer, Collector parent)
		{
			this(insertLayer, parent, 1);
		}

		/**
		 * A child shares the parent's map object, so nested counts land in the same totals, and
		 * multiplies its own factor into the parent's multiplier.
		 */
		private Collector(AcLayer insertLayer, Collector parent, int multiply)
		{
			this.insertLayer = insertLayer;
			this.countsPerLayer = parent.countsPerLayer;
			this.multiply = multiply * parent.multiply;
		}

		public AcLayer countEntity(AcEntity<?> entity)
		{
			AcLayer entityLayer = entity.getLayer();
			if (entityLayer == null || entityLayer.isLayer0())
			{
				entityLayer = this.insertLayer;
			}

			// The effective layer's name must be one of the keys created in convert(Drawing);
			// otherwise get returns null and the add call throws NullPointerException.
			AcEntityCounter counter = this.countsPerLayer.get(entityLayer.getName());
			counter.add(entity, this.multiply);

			return entityLayer;
		}

		public AcLayer countEntity(AcEntity<?> entity, int factor)
		{
			AcLayer entityLayer = entity.getLayer();
			if (entityLayer == null || entityLayer.isLayer0())
			{
				entityLayer = this.insertLayer;
			}

			AcEntityCounter counter = this.countsPerLayer.get(entityLayer.getName());
			// Combines the collector's multiplier with the per-call factor: a multiplier of 6 and
			// 5 vertices adds 30.
			counter.add(entity, this.multiply * factor);

			return entityLayer;
		}
	}
}
