package de.torrino.ac.database;

import java.util.Map;

/**
 * Adds entities to the tally of their layer, weighted by a count.
 */
class ObjectDispatcher {
    private final LayerRecord owner;
    private final Map<String, EntityCounter> handlersByType;
	private final int lengthScale;

	ObjectDispatcher(LayerRecord record, Map<String, EntityCounter> stats) {
		this(record, stats, 1);
	}

	/**
	 * Every increment is multiplied by scale, so a scale of 1 counts each entity once.
	 */
	ObjectDispatcher(LayerRecord record, Map<String, EntityCounter> stats, int scale) {
		this.owner = record;
		handlersByType = stats;
		lengthScale = scale;
	}

	ObjectDispatcher(LayerRecord record, ObjectDispatcher parent) {
		this(record, parent, 1);
	}

	/**
	 * Shares the parent's tally map and multiplies the scales. For example, a parent scale of 3
	 * and a scale of 2 give 6.
	 */
	ObjectDispatcher(LayerRecord record, ObjectDispatcher parent, int scale) {
		this.owner = record;
		this.handlersByType = parent.handlersByType;
		this.lengthScale = scale * parent.lengthScale;
	}

	/**
     * Adds the entity to the tally of its layer.
     * Entities without a layer or on the zero layer count for the owner layer.
     *
     * @return the layer the entity was counted for
     */
    public LayerRecord  dispatch(AcadEntity<?> entity) {
		LayerRecord lr = entity.getLayer();
		if ( lr == null || lr.isZero() ) {
			lr = owner;
		}
		// The map must hold a tally for every layer name reached here, including the owner's. A
		// missing name throws NullPointerException.
		handlersByType.get(lr.getName()).incrementBy(entity, lengthScale);
		return lr;
    }

	public LayerRecord dispatchScaled(AcadEntity<?> acadEntity, int multiplyWith) {
		LayerRecord lr = acadEntity.getLayer();
		if ( lr == null || lr.isZero() ) {
			lr = owner;
		}
		// The weight is lengthScale times multiplyWith, in int arithmetic. For example, 6 times 4
		// adds 24.
		handlersByType.get(lr.getName()).incrementBy(acadEntity, lengthScale * multiplyWith);
		return lr;
	}
}
