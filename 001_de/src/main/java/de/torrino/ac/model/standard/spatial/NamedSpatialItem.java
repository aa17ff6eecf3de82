package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Binding;

import de.torrino.ac.database.PlotSettingsData;

/**
 * A node of the converted drawing under the name it is offered to the user: a layout, a named
 * view, a viewport configuration or the model space. Items of equal tab order are sorted by name.
 */
public class NamedSpatialItem implements Comparable<NamedSpatialItem>
{
	/**
	 * compareTo dereferences the name, so it must not be null for items that are sorted.
	 */
	private final String name;
	private final Node node;
	private final Binding view;
	private final PlotSettingsData plotSettings;

	/**
	 * Creates an item without a view and without plot settings.
	 *
	 * @param name the name shown for the item
	 * @param node the node tree of the item
	 */
	public NamedSpatialItem(final String name, final Node node)
	{
		// Items made this way return null from getView() and getPlotSettings().
		this(name, node, null, null);
	}

	/**
	 * Creates an item.
	 *
	 * @param name         the name shown for the item
	 * @param node         the node tree of the item
	 * @param view         the view the item is shown with, or {@code null}
	 * @param plotSettings the plot settings of a layout, or {@code null}
	 */
	public NamedSpatialItem(final String name, final Node node, final Binding view, final PlotSettingsData plotSettings)
	{
		this.name = name;
		this.node = node;
		this.view = view;
		this.plotSettings = plotSettings;
	}

	public String getName()
	{
		return name;
	}

	public Node getNode()
	{
		return node;
	}

	public Binding getView()
	{
		return view;
	}

	public PlotSettingsData getPlotSettings()
	{
		return plotSettings;
	}

	/**
	 * Orders by name, ignoring case first, so "layout1" and "Layout2" sort as a user expects.
	 */
	@Override
	public int compareTo(final NamedSpatialItem other)
	{
		final int result = name.compareToIgnoreCase(other.name);
		// The case-sensitive tie-break returns 0 only for exactly equal names, so a sorted set
		// keeps "A" and "a" as two items.
		return result != 0 ? result : name.compareTo(other.name);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
