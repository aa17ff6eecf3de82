package de.torrino.ac.database;

import java.util.Collection;

import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Vec3;

public interface Binding {

	/**
	* Default center
	*/
	Point2 defaultCenter = new Point3(0.5, 0.5, 0.0);

	Point2 getCenter();

	double getRotation();

	double getScale();

	ModelEvent getBounds();

	Vec3 getLayer();

	Point2 getOffset();

	double getThickness();

	double getX();

	double getY();

	double getZ();

	double getWeight();

	Angle getAngleMode();

	/**
	* Returns viewport status flags
	*
	* @return the status flags
	*/
	EnumFlags<ViewFlag> getStyles();

	boolean isVisible();

	Collection<LayerRecord> getChildren();

	/**
	* Returns the name
	*
	* @return the name
	*/
	String getName();

}
