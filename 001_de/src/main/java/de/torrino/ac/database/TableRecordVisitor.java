/*
 * Dispatches over nine record types plus UnknownTable. Each type has a visit overload and a
 * boolean-returning tryVisit overload. Implementations also supply the Document they work against,
 * so a caller can pick the overload from the record's static type.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * A visitor for a set of entity types.
 */
public interface TableRecordVisitor {

  void visit(ViewportTableRecord entity);

  void visit(LinetypeTableRecord entity);

  void visit(LayerRecord entity);

  void visit(TextStyle entity);

  void visit(ViewTableRecord entity);

  void visit(Ucs entity);

  void visit(RegAppRecord entity);

  void visit(DimStyle entity);

  void visit(BlockTableRecord entity);

  void visit(UnknownTable unknownTable);


  boolean tryVisit(ViewportTableRecord entity);

  boolean tryVisit(LinetypeTableRecord entity);

  boolean tryVisit(LayerRecord entity);

  boolean tryVisit(TextStyle entity);

  boolean tryVisit(ViewTableRecord entity);

  boolean tryVisit(Ucs entity);

  boolean tryVisit(RegAppRecord entity);

  boolean tryVisit(DimStyle entity);

  boolean tryVisit(BlockTableRecord entity);

  boolean tryVisit(UnknownTable unknownTable);

  Document getDocument();
}
