/*
 * Status-bar label that shows a model position as text, formatted with patterns read from the I18n
 * resources. Each visit replaces the text: a null position shows the unknown-position text, any
 * other point its X and Y through positionFormat.
 */
package de.torrino.app.swing;

import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import unnamed.ModelSink;
import unnamed.Point2;

public class PositionLabel
	extends JLabel
	implements ModelSink
{
	/**
	 * These defaults stay in effect when a resource key is missing; the failure is only logged.
	 */
	private String unknownText		= "x=?? / y=??";
	private String positionFormat	= "x=%.3f / y=%.3f";
	private String relativeAngleFormat	= " / %+.1f\u00B0"; // == " / %+.1f°"
	private String absoluteAngleFormat	= " / %+.1f\u00B0";
	
	public PositionLabel()
	{
		super();
		try{unknownText		= I18n.getString("MPWunknownPosition");}catch(final MissingResourceException mrE){Debug.error(mrE);}
		try{positionFormat	= I18n.getString("MPWpositionFormat");}catch(final IllegalArgumentException iaE){Debug.error(iaE);}catch(final MissingResourceException mrE){Debug.error(mrE);}
		try{relativeAngleFormat	= I18n.getString("MPWangleRelFormat");}catch(final IllegalArgumentException iaE){Debug.error(iaE);}catch(final MissingResourceException mrE){Debug.error(mrE);}
		try{absoluteAngleFormat	= I18n.getString("MPWangleAbsFormat");}catch(final IllegalArgumentException iaE){Debug.error(iaE);}catch(final MissingResourceException mrE){Debug.error(mrE);}
		// Shows the unknown-position text until the first real position arrives.
		visit(null);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 6, 2, 6)));
		try{setToolTipText(I18n.getString("MPWtoolTip"));}catch(final MissingResourceException mrE){Debug.error(mrE);}
	}


	/**
	 * Erzeugt aus der Position einen String und gibt diesen zurück.
	 * 
	 * @param me Die Position oder <code>null</code> wenn nicht vorhanden.
	 * @return Ein editierter String
	 */
	private String formatText (final Point2 me)
	{
		// String.format uses the default locale; with the default pattern the point (12.3456, 7)
		// becomes "x=12.346 / y=7.000" in an English locale.
		return (me == null) ? unknownText : String.format(positionFormat, me.getX(), me.getY());
	}
	
	/**
	 * Visits a position and reflects it.
	 * @param me the position.
	 */
	@Override
	public void visit(final Point2 me)
	{
		setText(formatText(me));
	}

}
