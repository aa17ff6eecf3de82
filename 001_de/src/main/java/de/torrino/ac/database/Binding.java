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

	double getWidth();

	double getHeight();

	ModelEvent getViewCenter();

	Vec3 getViewDirection();

	Point2 getViewTarget();

	double getFocalLength();

	double getFrontClipDistance();

	double getBackClipDistance();

	double getViewWidth();

	double getViewHeight();

	Angle getViewTwistAngle();

	/**
	* Returns viewport status flags
	*
	* @return the status flags
	*/
	EnumFlags<ViewFlag> getViewMode();

	boolean isDisplayable();

	Collection<LayerRecord> getFrozenLayers();

	/**
	* Returns the description: document name and handle
	*
	* @return the description
	*/
	String getDescription();

}
