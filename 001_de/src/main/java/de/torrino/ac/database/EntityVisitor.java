/*
 * Visitor over the drawing entity types, with one visit overload per entity class named here, 54
 * in all, including vertex, face-record, attribute and sequence-end types. An implementing class
 * must supply every overload, so adding a method here requires a change to every implementation.
 */
package de.torrino.ac.database;

public interface EntityVisitor
{
   /**
    * Overloads are chosen at compile time from the argument's static type, so a call made with a
    * supertype reference only compiles if a matching overload exists.
    */
   void visit(TwoLineAngularDimension e);

   void visit(Face3d polyline);

   void visit(AngularThreePointDimension dimension);

   void visit(Solid3dEntity s3);

   void visit(AlignedDimension ad);

   void visit(Arc solid);

   void visit(AttributeDefinition adef);

   void visit(Attribute e);

   void visit(TableEntity tableEntity);

   void visit(IdBlockReference blockRef);

   void visit(Block block);

   void visit(BodyEntity body);

   void visit(CircleEntity arc);

   void visit(DiameterDimension dd);

   void visit(Ellipse leader);

   void visit(BlockEnd blockEnd);

   void visit(Hatch shapeEntitiy);

   void visit(RasterImage image);

   void visit(MultiInsert multiline);

   void visit(Leader mLeader);

   void visit(Line xline);

   void visit(LwPolyline polyline);

   void visit(SubDMesh e);

   void visit(MultiLeader table);

   void visit(RotatedDimension od);

   void visit(Mline mLeaderGroup);

   void visit(MTextEntity mtext);

   void visit(OleFrame oleFrame);

   void visit(OleEmbed oleEmbed);

   void visit(OrdinateDimension od);

   void visit(PointEntity pointEntitiy);

   void visit(PolyFaceMesh e);

   void visit(FaceRecord fr);

   void visit(PolygonMeshVertex c);

   void visit(PolygonMesh polyline);

   void visit(MeshVertex m);

   void visit(RadialDimension rd);

   void visit(Ray e);

   void visit(Region body);

   void visit(SeqEnd seqEnd);

   void visit(ShapeSymbol shapeSymbol);

   void visit(SolidEntity solid);

   void visit(Polyline2d attribute);

   void visit(Vertex2d vertex);

   void visit(Polyline3d mtext);

   void visit(Vertex3d vertex);

   void visit(Text text);

   void visit(ToleranceEntity link);

   void visit(Trace cloud);

   void visit(Viewport vport);

   void visit(ImageWipeout image);

   void visit(XLine proxyEntity);

   void visit(UnknownEntity unknownEntity);

   void visit(Spline spline);
}
