package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * The LAYER_INDEX object. Like the spatial index it has no fields of its own; it is kept only when
 * the document is read for writing.
 */
public class LayerIndex extends ReadForWriteEntity<LayerIndex> {

	public LayerIndex(Document document) {
		super(document);
	}

	/**
	 * Always null: a layer index of another document is never the same object.
	 */
	@Override
	public LayerIndex newObject(Document document) {
		return null;
	}

	@Override
	protected LayerIndex newCopy(Document document) {
		// Gives a fresh index in the target document, unlike newObject, which never finds an
		// existing one.
		return new LayerIndex(document);
	}

	/**
	 * The class entry is needed from R13 on.
	 */
	@Override
	protected boolean isSupported(de.torrino.autocad.DrawingVersion version) {
		return version.isR13OrLater();
	}

	@Override
	public String getTypeName() {
		return "LAYER_INDEX";
	}

	@Override
	public String getSubclassMarker() {
		return "AcDbLayerIndex";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Severity getPersistence() {
		// Venial, like ImageDefReactor; Line and LinetypeTableRecord report Substantial.
		return Severity.Venial;
	}
}
