/*
 * Start screen component showing a 3 by 3 grid with up to eight recent files around the middle
 * cell, each with a preview image and its name. Previews come from a PreviewManager that calls
 * onPreviewReady, which stores image and caption in the thumbnails map and repaints;
 * paintComponent requests any preview still missing. Mouse events keep hoveredKey on the cell
 * under the pointer, which drives the highlight and tooltip, and a left-button release opens that
 * file, or the file dialog for the empty key. Below the size checked by isLargeEnough only the
 * centered logo is drawn and every point maps to the empty key.
 */
package de.torrino.app.swing;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.LoadContext;
import de.torrino.ac.view.swing.PreviewReadyCallback;
import de.torrino.ac.view.swing.PreviewManager;
import de.torrino.i18n.I18n;
import de.torrino.util.settings.swing.RecentListSetting;
import unnamed.SortPair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class ThumbnailGrid
	extends JComponent
	implements PreviewReadyCallback, MouseListener, MouseMotionListener
{
	private static final Color BACKGROUND_COLOR = new Color(0x000060);
	private static final Color HIGHLIGHT_COLOR = new Color(0x8080FF);
	
	// cell centers in relative coordinates, each with the index of the recent file shown there
	private static final GridCell[] cells = { new GridCell(0.16666666666666666, 0.16666666666666666, 0),
	                                               new GridCell(0.5, 0.16666666666666666, 1),
	                                               new GridCell(0.8333333333333334, 0.16666666666666666, 2),
	                                               new GridCell(0.16666666666666666, 0.5, 3),
	                                               new GridCell(0.5, 0.5, -1),
	                                               new GridCell(0.8333333333333334, 0.5, 4),
	                                               new GridCell(0.16666666666666666, 0.8333333333333334, 5),
	                                               new GridCell(0.5, 0.8333333333333334, 6),
	                                               new GridCell(0.8333333333333334, 0.8333333333333334, 7) };
	
	private final MainWindow owner;
	private final Image logo;
	private final RecentListSetting recentFiles;
	/**
	 * Keyed by recent-file path, plus the empty key, which holds the logo and the about tooltip;
	 * each pair is a preview image and its caption.
	 */
	private final Map<String, SortPair<Image, String>> thumbnails;
	private final PreviewManager thumbnailLoader;
	
	private String hoveredKey = null;
	
	public ThumbnailGrid(final MainWindow owner, final Image logo, final long cacheLimit, final RecentListSetting recentFiles)
	{
		this.owner = owner;
		this.logo = logo;
		this.recentFiles = recentFiles;
		this.thumbnails = new HashMap<String, SortPair<Image, String>>();
		final LoadContext loadContext = owner.createLoadOptions();
		// With a cacheLimit of zero or less there is no loader, so no previews are requested and
		// the grid's item list stays empty; otherwise previews are 320 by 240 and the drawing,
		// image and font priorities each pass through lower().
		this.thumbnailLoader = cacheLimit > 0 ? new PreviewManager(DefaultOptions.withPriorities(loadContext,
		                                                                                            loadContext.getDrawingLoadPriority().lower(),
		                                                                                            loadContext.getImagePreparePriority().lower(),
		                                                                                            loadContext.getFontLoadPriority().lower()),
		                                                           DefaultLoader.loader,
		                                                           new Dimension(320, 240),
		                                                           0,
		                                                           PreviewManager.DEFAULT_POLICY,
		                                                           cacheLimit)
		                                      : null;
		setOpaque(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		thumbnails.put("", SortPair.of(logo, I18n.getString("de.torrino.ac.swing.RecentFilesPanel#ttt#about")));
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	@Override
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		final Dimension size = getSize();
		final int logoWidth = logo.getWidth(this);
		final int logoHeight = logo.getHeight(this);
		final Graphics2D g2 = (Graphics2D)g;
		g2.setColor(BACKGROUND_COLOR);
		g2.fillRect(0, 0, size.width, size.height);
		// For example, a 100 by 80 logo needs at least 324 by 312 pixels: 3 × (100 + 8) wide and 3
		// × (80 + 8 + 16) high.
		if (isLargeEnough(size))
		{
			g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			final FontMetrics metrics = g2.getFontMetrics();
			// Text may use a third of the width less an 8-pixel margin, for example 102 pixels at
			// width 330.
			final int maxTextWidth = size.width / 3 - 8;
			final List<String> items = new ArrayList<String>(8);
			if (thumbnailLoader != null)
			{
				// fill items list and keep a copy of the keys
				for (final String key: recentFiles.getItems())
				{
					// Only the first eight recent files are shown, matching the eight outer cells
					// that carry indexes 0 to 7.
					if (items.size() >= 8)
						break;
					items.add(key);
				}
				final Set<String> remaining = new HashSet<String>(items);
				// remove outdated thumbnails
				for (final String key: new ArrayList<String>(thumbnails.keySet()))
					if (!remaining.contains(key))
						items.remove(key);
				// load new thumbnails as necessary
				for (final String key: items)
					if (!thumbnails.containsKey(key))
						thumbnailLoader.requestPreview(key, this);
			}
			final int cellWidth = size.width / 3;
			final int cellHeight = size.height / 3;
			for (final GridCell cell: cells)
			{
				String key = cell.itemAt(items);
				if (key == null)
					continue;
				// draw cell
				final Point center = cell.scale(size);
				final boolean selected = key == hoveredKey;
				if (selected)
				{
					g2.setColor(HIGHLIGHT_COLOR);
					g2.fillRoundRect(center.x - cellWidth / 2, center.y - cellHeight / 2, cellWidth, cellHeight, 16, 16);
				}
				// retrieve thumbnail and text
				final SortPair<Image, String> thumbnail = thumbnails.get(key);
				Rectangle2D textBounds = null;
				int x, y;
				// draw thumbnail
				if (thumbnail != null && thumbnail.first != null)
				{
					x = center.x - thumbnail.first.getWidth(this) / 2;
					// The image sits 8 pixels above the cell center to leave room for the name
					// below it.
					y = center.y - thumbnail.first.getHeight(this) / 2 - 8; // leave place for text
					g.drawImage(thumbnail.first, x, y, this);
				}
				// draw text
				textBounds = metrics.getStringBounds(key, g2);
				if (textBounds.getWidth() > maxTextWidth)
				{
					// text is too wide, cut it off in the middle
					int len = key.length() / 2;
					String left = key.substring(0, len);
					String right = key.substring(len);
					while (textBounds.getWidth() > maxTextWidth)
					{
						if (left.length() >= right.length())
							left = left.substring(0, left.length() - 1);
						else
							right = right.substring(1);
						key = left + "\u00b7\u00b7\u00b7" + right;
						textBounds = metrics.getStringBounds(key, g2);
					}
				}
				g2.setColor(selected ? Color.black : Color.white);
				// Text is centered horizontally on the cell; its vertical center lands 10 pixels
				// below the bottom of a logo-high area centered 8 pixels above the cell center.
				g2.drawString(key, (float)(center.x - textBounds.getCenterX()),
				              (float)(center.y - 8 + logo.getHeight(this) / 2 + 4 + 6 - textBounds.getCenterY()));
			}
		}
		else
		{
			// too small for grid layout
			if (hoveredKey != null)
			{
				g2.setColor(HIGHLIGHT_COLOR);
				// In the small layout the whole component is one target, so hovering highlights
				// all of it.
				g2.fillRoundRect(0, 0, getWidth(), getHeight(), 16, 16);
			}
			g2.drawImage(logo, (size.width - logoWidth) / 2, (size.height - logoHeight) / 2, this);
		}
	}
	
	/**
	 * The size at which the logo and the recent files around it show (see isLargeEnough); the main
	 * window packs to it when no bounds are stored.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// Same numbers as isLargeEnough, so at the preferred size the grid layout is used.
		return new Dimension(3 * (logo.getWidth(this) + 8), 3 * (logo.getHeight(this) + 8 + 12 + 4));
	}
	
	private boolean isLargeEnough(final Dimension size)
	{
		final int MARGIN = 8;
		final int TEXT_HEIGHT = 12 + 4;
		return size.width >= 3 * (logo.getWidth(this) + MARGIN) && size.height >= 3 * (logo.getHeight(this) + MARGIN + TEXT_HEIGHT);
	}
	
	private String cellKeyAt(final int x, final int y)
	{
		final Dimension size = getSize();
		if (!isLargeEnough(size))
			return "";
		final int MARGIN = 8;
		// Hit boxes are slightly smaller than cells: at width 330 a point must lie under 51 pixels
		// left or right of a center, which is (110 − 8) / 2.
		final int HALF_WIDTH = (size.width / 3 - MARGIN) / 2;
		final int HALF_HEIGHT = (size.height / 3 - MARGIN) / 2;
		for (final GridCell cell: cells)
		{
			final Point center = cell.scale(size);
			final int dx = Math.abs(center.x - x);
			final int dy = Math.abs(center.y - y);
			if (dx < HALF_WIDTH && dy < HALF_HEIGHT)
				return cell.itemAt(recentFiles.getItems());
		}
		// A point between hit boxes falls through to the empty key, as does any point in the small
		// layout.
		return "";
	}
	
	@Override
	public void onPreviewReady(final String key, final Image preview, final String caption)
	{
		thumbnails.put(key, SortPair.of(preview, caption));
		repaint();
	}
	
	private void setHoveredKey(final String key)
	{
		// Acts only on a real change, comparing with equals and treating two nulls as equal, so
		// moving within one cell neither repaints nor resets the tooltip.
		if (key != null ? !key.equals(hoveredKey) : hoveredKey != null)
		{
			hoveredKey = key;
			repaint();
			if (hoveredKey != null)
			{
				final SortPair<Image, String> thumbnail = thumbnails.get(hoveredKey);
				// The tooltip is the stored caption, or none while the preview has not arrived.
				if (thumbnail != null)
					setToolTipText(thumbnail.second);
				else
					setToolTipText(null);
			}
			else
				setToolTipText(null);
		}
	}
	
	private void selectKey(final String key)
	{
		// The empty key opens the file dialog and then clears the hover; other keys are loaded
		// with false as the second argument.
		if (key == "")
		{
			owner.openFileDialog();
			setHoveredKey(null);
		}
		else
			owner.loadFile(key, false);
	}
	
	@Override
	public void mouseClicked(final MouseEvent event)
	{
	}

	@Override
	public void mousePressed(final MouseEvent event)
	{
	}

	@Override
	public void mouseReleased(final MouseEvent event)
	{
		// Hover is updated for every button so the highlight follows the release point; only the
		// left button selects.
		setHoveredKey(cellKeyAt(event.getX(), event.getY()));
		if (event.getButton() != MouseEvent.BUTTON1)
			return;
		if (hoveredKey != null)
			selectKey(hoveredKey);
	}

	@Override
	public void mouseEntered(final MouseEvent event)
	{
		setHoveredKey(cellKeyAt(event.getX(), event.getY()));
	}

	@Override
	public void mouseExited(final MouseEvent event)
	{
		setHoveredKey(null);
	}

	@Override
	public void mouseDragged(final MouseEvent event)
	{
		setHoveredKey(cellKeyAt(event.getX(), event.getY()));
	}

	@Override
	public void mouseMoved(final MouseEvent event)
	{
		setHoveredKey(cellKeyAt(event.getX(), event.getY()));
	}
}
