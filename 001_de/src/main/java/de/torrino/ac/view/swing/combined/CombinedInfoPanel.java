/*
 * Builds a white, vertically stacked Swing panel of read-only tables that summarise one or more
 * ModelInfo objects: line counts, bounding-box points, model and paper entity counts, per-layer
 * counts and, for a single model, nested external references. The constructor calls the private
 * add* builders in a fixed order, and each builder appends a label or table to the panel, so that
 * order is the order on screen. With one model each table has a single value column. With several
 * models each model gets a column headed by its display name, plus a final column that sums or
 * merges them all. Children are rendered by a nested CombinedInfoPanel, so the layout repeats for
 * every level.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Node;
import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.Collections2;
import unnamed.Cursor2;
import unnamed.MutableInt;
import unnamed.Point2;
import unnamed.Vec3;

@SuppressWarnings("HardCodedStringLiteral")
public class CombinedInfoPanel extends JPanel
{
	/**
	 * Row colours used by SuffixHighlightRenderer; the darker "foreground" shades serve as the
	 * background of selected rows, which then get white text.
	 */
	final static Color okBackground = new Color( 224, 255, 224 );
	final static Color okForeground = new Color(  96, 128,  96 );
	final static Color errorBackground = new Color( 255, 224, 224 );
	final static Color errorForeground = new Color(  128, 96,  96 );
	/**
	 * Header arrays are filled from I18n once, when the class is loaded, and are shared as-is by
	 * every single-model table.
	 */
	private final static String entityHeaders[] = { I18n.getString( "tableHeaderEntity" ), I18n.getString( "tableHeaderCount" ) };
	private final static String pointHeaders[] = { I18n.getString( "tableHeaderModelProperty" ), I18n.getString( "tableHeaderX" ), I18n.getString( "tableHeaderY" ), I18n.getString( "tableHeaderZ" ) };
	private final static String lineHeaders[] = { I18n.getString( "tableHeaderModelProperty" ), I18n.getString( "tableHeaderModelValue" )};
	public CombinedInfoPanel( final ModelInfo... modelInfos )
	{
		this( Collections2.asList( modelInfos ) );
	}

	/**
	 * The paper-space section appears only when exactly one model is shown and its secondary
	 * bounds are valid; with several models it is left out entirely.
	 */
	public CombinedInfoPanel( final List<ModelInfo> modelInfos )
	{
		setBackground( Color.white );
		setOpaque( true );
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		addSectionLabel( "lbModel" );

		addModelLinesTable( modelInfos );
		addPointsTable( modelInfos );

		if ( modelInfos.size() == 1 && modelInfos.get( 0 ).getSecondaryBounds().isValid() )
		{
			addSectionLabel( "lbPaperSpace" );
			addPaperLinesTable( modelInfos.get( 0 ) );
			addPaperPointsTable( modelInfos.get( 0 ) );
		}
		// Fixed 10-pixel gap that separates the geometry tables above from the entity tables
		// below.
		add( Box.createVerticalStrut( 10 ) );
		addEntityTable( modelInfos, "lbModelEntities", new ModelEntityProvider() );
		addEntityTable( modelInfos, "lbPaperEntities", new PaperEntityProvider() );

		if ( modelInfos.size() == 1 )
		{
			// Layer tables need the trace, so when it is null the whole layers section, label
			// included, is skipped.
			if ( modelInfos.get( 0 ).getTrace() != null )
			{
				addSectionLabel( "lbLayers" );
				for ( Map.Entry<String,Collection<Node>> entry : modelInfos.get( 0 ).getTrace().getLayers().entrySet() )
					addLayerTable( entry.getKey(), entry.getValue() );
			}

			// Child models go into a nested panel inside an etched, titled border; that nested
			// panel applies these same rules to the children as a list.
			final List<ModelInfo> children = modelInfos.get( 0 ).getChildren();
			if ( !children.isEmpty() )
			{
				final JPanel panel = new JPanel( new BorderLayout() );
				panel.add( new CombinedInfoPanel( children ) );
				panel.setBorder( BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), I18n.getString( "lbExternalReferences" ) ) );
				add( panel );
			}
		}
	}

	private void addSectionLabel( final String key )
	{
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( new JLabel( I18n.getString( key ) ), BorderLayout.WEST );
		add( panel );
	}

	/**
	 * Single model: one row holding the label and the primary count. Several models: one row
	 * holding a count per model and a running sum, e.g. counts 3 and 5 give the row [label, 3, 5,
	 * 8].
	 */
	private void addModelLinesTable( final List<ModelInfo> modelInfos )
	{
		final Object model[][];
		final String headers[];
		if ( modelInfos.size() == 1 )
		{
			model = new Object[1][2];
			headers = lineHeaders;
			model[0][0] = I18n.getString( "infModelLines" );
			model[0][1] = modelInfos.get( 0 ).getPrimaryCount();
		} else
		{
			model = new Object[1][modelInfos.size() + 2];
			headers = new String[modelInfos.size() + 2];
			model[0][0] = I18n.getString( "infModelLines" );
			headers[0] = lineHeaders[0];
			int sum = 0;
			for ( int i = 0; i < modelInfos.size(); i++ )
			{
				final int current = modelInfos.get( i ).getPrimaryCount();
				sum += current;
				model[0][i + 1] = current;
				headers[i + 1] = modelInfos.get( i ).getDisplayName();
			}
			model[0][modelInfos.size() + 1] = sum;
			headers[modelInfos.size() + 1] = I18n.getString( "tableHeaderComplete" );
		}

		final JTable pointsTable = new ModelLinesTable( new DefaultTableModel( model, headers ) );
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( pointsTable.getTableHeader(), BorderLayout.NORTH );
		panel.add( pointsTable, BorderLayout.CENTER );
		add( panel );

	}

	private void addPaperLinesTable( final ModelInfo modelInfo )
	{
		final Object model[][];
		final String headers[];
		model = new Object[1][2];
		headers = lineHeaders;
		model[0][0] = I18n.getString( "infPaperLines" );
		model[0][1] = modelInfo.getSecondaryCount();

		final JTable pointsTable = new PaperLinesTable( new DefaultTableModel( model, headers ) );
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( pointsTable.getTableHeader(), BorderLayout.NORTH );
		panel.add( pointsTable, BorderLayout.CENTER );
		add( panel );

	}

	/**
	 * Single model: a 3x4 grid of min, max and extent rows by X/Y/Z columns. Several models: the
	 * grid is turned on its side into 9 rows (min X..Z, max X..Z, extent X..Z) with one column per
	 * model plus a complete column.
	 */
	private void addPointsTable( final List<ModelInfo> modelInfos )
	{
		final Object model[][];
		final String headers[];
		if ( modelInfos.size() == 1 )
		{
			headers = pointHeaders;
			final Clip bounds = modelInfos.get( 0 ).getModelBounds();
			model = new Object[3][4];
			model[0][0] = I18n.getString( "infMinPoint" );
			model[1][0] = I18n.getString( "infMaxPoint" );
			model[2][0] = I18n.getString( "infExtent" );
			// An invalid bounds object still yields a full table, with "?" in every coordinate
			// cell instead of an empty table.
			if ( bounds.isValid() )
			{
				final Point2 p1 = bounds.getMin();
				final Point2 p2 = bounds.getMax();
				// The extent row comes from p2.vectorTo(p1), so its sign follows that call's
				// convention, not a max-minus-min computed here.
				final Vec3 diff = p2.vectorTo( p1 );
				model[0][1] = p1.getX();
				model[0][2] = p1.getY();
				model[0][3] = p1.getZ();
				model[1][1] = p2.getX();
				model[1][2] = p2.getY();
				model[1][3] = p2.getZ();
				model[2][1] = diff.getX();
				model[2][2] = diff.getY();
				model[2][3] = diff.getZ();
			}
			else
			{
				model[0][1] = model[0][2] = model[0][3] =
					model[1][1] = model[1][2] = model[1][3] =
					model[2][1] = model[2][2] = model[2][3] = "?";
			}
		} else
		{
			model = new Object[9][modelInfos.size() + 2];
			headers = new String[modelInfos.size() + 2];
			final String[] rowHeaders = { I18n.getString( "infMinPoint" ), I18n.getString( "infMaxPoint" ), I18n.getString( "infExtent" ) };
			// Row labels join the row header and the axis name, e.g. i=1, j=2 gives the "max
			// point" label followed by the Z header at row 5.
			for ( int i = 0; i < rowHeaders.length; i++ )
				for ( int j = 0; j < 3; j++ )
					model[i * 3 + j][0] = rowHeaders[i] + ' ' + pointHeaders[j + 1];
			headers[0] = pointHeaders[0];

			final BoundingBoxImpl completeBounds = new BoundingBoxImpl();

			// The loop runs one step past the last model. That final step reads completeBounds,
			// which by then holds every valid per-model bounds added during the earlier steps, so
			// this order must be kept.
			for ( int i = 0; i < modelInfos.size() + 1; i++ )
			{
				final Clip bounds = i == modelInfos.size() ? completeBounds : modelInfos.get( i ).getModelBounds();
				headers[i + 1] = i == modelInfos.size() ? I18n.getString( "tableHeaderComplete" ) : modelInfos.get( i ).getDisplayName();
				if ( bounds.isValid() )
				{
					final Point2 p1 = bounds.getMin();
					final Point2 p2 = bounds.getMax();
					final Vec3 diff = p2.vectorTo( p1 );

					model[0][i + 1] = p1.getX();
					model[1][i + 1] = p1.getY();
					model[2][i + 1] = p1.getZ();
					model[3][i + 1] = p2.getX();
					model[4][i + 1] = p2.getY();
					model[5][i + 1] = p2.getZ();
					model[6][i + 1] = diff.getX();
					model[7][i + 1] = diff.getY();
					model[8][i + 1] = diff.getZ();

					// Only valid bounds are merged, so a model shown as "?" does not widen the
					// complete column.
					completeBounds.add( bounds );
				} else
				{
					model[0][i + 1] = model[1][i + 1] = model[2][i + 1] =
							model[3][i + 1] = model[4][i + 1] = model[5][i + 1] =
							model[6][i + 1] = model[7][i + 1] = model[8][i + 1] = "?";
				}
			}
		}

		final JTable pointsTable = new PointsTable( new DefaultTableModel( model, headers ) );
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( pointsTable.getTableHeader(), BorderLayout.NORTH );
		panel.add( pointsTable, BorderLayout.CENTER );
		add( panel );
	}

	/**
	 * Unlike addPointsTable, this builds nothing when the bounds are invalid, so the constructor's
	 * validity check is not the only guard.
	 */
	private void addPaperPointsTable( final ModelInfo modelInfo )
	{
		final Clip bounds = modelInfo.getSecondaryBounds();
		if ( bounds.isValid() )
		{
			final Point2 p1 = bounds.getMin();
			final Point2 p2 = bounds.getMax();
			final Vec3 diff = p2.vectorTo( p1 );

			final Object model[][];
			model = new Object[3][4];
			final String headers[];
			headers = pointHeaders;
			model[0][0] = I18n.getString( "infMinPoint" );
			model[0][1] = p1.getX();
			model[0][2] = p1.getY();
			model[0][3] = p1.getZ();
			model[1][0] = I18n.getString( "infMaxPoint" );
			model[1][1] = p2.getX();
			model[1][2] = p2.getY();
			model[1][3] = p2.getZ();
			model[2][0] = I18n.getString( "infExtent" );
			model[2][1] = diff.getX();
			model[2][2] = diff.getY();
			model[2][3] = diff.getZ();

			final JTable pointsTable = new PaperPointsTable( new DefaultTableModel( model, headers ) );
			final JPanel panel = new JPanel( new BorderLayout() );
			panel.add( pointsTable.getTableHeader(), BorderLayout.NORTH );
			panel.add( pointsTable, BorderLayout.CENTER );
			add( panel );

		}
	}

	/**
	 * Builds one entity-count table from the nodes the provider selects. The section label and the
	 * table are both skipped when no rows result.
	 */
	private void addEntityTable( final List<ModelInfo> modelInfos, final String labelKey, final EntityProvider provider )
	{
		// Names of entities that Document does not recognise get this marker appended, and the
		// renderer later looks for it to colour the row.
		final String suffixNS = ' ' + I18n.getString( "markerUnsupported" );
		final Object[][] model;
		final String[] headers;

		if ( modelInfos.size() == 1 )
		{
			final Collection<Node> nodes = provider.select( modelInfos.get( 0 ) );
			// A total row is added only when there are at least two entities, e.g. 3 nodes give 4
			// rows, while a single node gives 1 row and no total.
			final boolean wantTotal = nodes.size() > 1;
			model = new Object[wantTotal ? nodes.size() + 1 : nodes.size()][2];
			int pos = 0;
			int total = 0;
			headers = entityHeaders;
			for ( Node node : nodes )
			{
				final String entity = node.getName();
				if ( !Document.isKnownEntity( entity ) )
					model[pos][0] = entity + suffixNS;
				else
					model[pos][0] = entity;
				final Object count = node.getValue();
				assert count != null;
				// Each node value must be an Integer; any other type fails this cast with a
				// ClassCastException.
				final int countValue = (Integer) count;
				model[pos][1] = count;
				total += countValue;
				pos++;
			}
			if ( wantTotal )
			{
				model[pos][0] = I18n.getString( "infTotal" );
				model[pos][1] = total;
			}
		}
		else
		{
			headers = new String[modelInfos.size() + 2];
			headers[0] = entityHeaders[0];
			// One map per model records entity to count, and the complete map accumulates the sum
			// per entity across all models.
			final List<Map<String, Object>> infos = new ArrayList<>( modelInfos.size() + 1 );
			final Map<String, Cursor2> complete = new HashMap<>();
			for ( int i = 0; i < modelInfos.size(); i++ )
			{
				infos.add( new HashMap<String, Object>() );
				headers[i + 1] = modelInfos.get( i ).getDisplayName();
				for ( Node node : provider.select( modelInfos.get( i ) ) )
				{
					final String entity = node.getName();
					final Object count = node.getValue();
					assert count != null;
					final int countValue = (Integer) count;

					infos.get( i ).put( entity, count );

					final Cursor2 completeValue = complete.get( entity );
					if ( completeValue == null )
						complete.put( entity, new MutableInt( countValue ) );
					else
						completeValue.addAndGet( countValue );
				}
			}
			// Raw cast so the Cursor2-valued map fits the list. The cell loop below reads the
			// complete map directly rather than through this last entry.
			infos.add( (Map) complete );
			headers[modelInfos.size() + 1] = I18n.getString( "tableHeaderComplete" );

			// As in the single-model case, a total row appears only when there are at least two
			// distinct entities.
			final boolean wantSummary = complete.size() > 1;
			model = wantSummary ?
					new Object[complete.size() + 1][modelInfos.size() + 2] :
					new Object[complete.size()][modelInfos.size() + 2];
			final int counts[] = new int[modelInfos.size() + 1];
			int index = 0;
			// Rows are the union of entity names from all models, sorted alphabetically. In this
			// branch names carry no unsupported marker, so the renderer colours every row as ok.
			final List<String> entities = new ArrayList<>( complete.keySet() );
			Collections.sort( entities );
			for ( final String entity : entities )
			{
				model[index][0] = entity;
				for ( int i = 0; i <= modelInfos.size(); i++ )
				{
					final Integer count = i == modelInfos.size() ? (Integer) complete.get( entity ).getCurrentValue() : (Integer) infos.get( i ).get( entity );
					// A model that lacks an entity shows 0 in that cell. counts[i] collects each
					// column's total for the summary row.
					final Integer countObject = count == null ? 0 : count;
					counts[i] += countObject;
					model[index][i + 1] = countObject;
				}
				index++;
			}
			if ( wantSummary )
			{
				model[index][0] = I18n.getString( "infTotal" );
				for ( int i = 0; i <= modelInfos.size(); i++ )
				{
					model[index][i + 1] = counts[i];
				}
			}

		}
		// No nodes at all, for one model or for all of them, means nothing is added, not even the
		// section label.
		if ( model.length == 0 )
			return;
		addSectionLabel( labelKey );

		final JTable pointsTable = new EntityTable( new DefaultTableModel( model, headers ) );
		final DefaultTableCellRenderer renderer = new SuffixHighlightRenderer( suffixNS );
		final TableColumnModel columnModel = pointsTable.getColumnModel();
		final int columnCount = columnModel.getColumnCount();
		// The same renderer instance is set on every column, so the colour of a whole row depends
		// only on its first cell.
		for ( int i = 0; i < columnCount; i++ )
			columnModel.getColumn( i ).setCellRenderer( renderer );
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( pointsTable.getTableHeader(), BorderLayout.NORTH );
		panel.add( pointsTable, BorderLayout.CENTER );
		add( panel );

	}

	/**
	 * Shows one layer's node names and values under a border titled with the layer key; an empty
	 * layer adds nothing.
	 */
	private void addLayerTable( final String key, final Collection<Node> layerNodes )
	{
		if ( layerNodes.isEmpty() )
			return;
		final Object[][] model;
		final String[] headers;

		model = new Object[layerNodes.size()][2];
		int pos = 0;
		headers = entityHeaders;
		for ( Node node : layerNodes )
		{
			model[pos][0] = node.getName();
			model[pos][1] = node.getValue();
			pos++;
		}

		final JTable pointsTable = new LayerTable( new DefaultTableModel( model, headers ) );
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( pointsTable.getTableHeader(), BorderLayout.NORTH );
		panel.add( pointsTable, BorderLayout.CENTER );
		panel.setBorder( BorderFactory.createTitledBorder( key ) );
		add( panel );
	}

	//~ Inner Classes ----------------------------------------------------------------------------

	private interface EntityProvider
	{
		/**
		 * Chooses which node collection of a ModelInfo feeds an entity table, so a single
		 * addEntityTable routine serves both the model and the paper sections.
		 */
		Collection<Node> select( final ModelInfo modelInfo );
	}

	private class ModelEntityProvider implements EntityProvider
	{

		@Override
		public Collection<Node> select( final ModelInfo modelInfo )
		{
			// Model entities come from the incoming nodes of the document.
			return modelInfo.getIncomingForDoc();
		}
	}

	private class PaperEntityProvider implements EntityProvider
	{

		@Override
		public Collection<Node> select( final ModelInfo modelInfo )
		{
			// Paper entities come from the related nodes of the document.
			return modelInfo.getRelatedForDoc();
		}
	}

	private class ModelLinesTable extends JTable
	{
		public ModelLinesTable( final TableModel modelInfo )
		{
			super( modelInfo );
		}

		@Override
		public Class<?> getColumnClass( final int columnIndex )
		{
			// Declaring the count column as Integer makes JTable use its number renderer, which
			// right-aligns the values.
			return columnIndex == 0 ? String.class : Integer.class;
		}

		@Override
		public boolean isCellEditable( final int rowIndex, final int columnIndex )
		{
			return false;
		}
	}

	private class PaperLinesTable extends JTable
	{
		public PaperLinesTable( final TableModel modelInfo )
		{
			super( modelInfo );
		}

		@Override
		public Class<?> getColumnClass( final int columnIndex )
		{
			return columnIndex == 0 ? String.class : Integer.class;
		}

		@Override
		public boolean isCellEditable( final int rowIndex, final int columnIndex )
		{
			return false;
		}
	}

	private class PointsTable extends JTable
	{

		public PointsTable( final TableModel dm )
		{
			super( dm );
		}

		@Override
		public Class<?> getColumnClass( final int column )
		{
			// Column class is Object here because cells may hold numbers or the "?" placeholder
			// string.
			return column == 0 ? String.class : Object.class;
		}

		@Override
		public boolean isCellEditable( final int rowIndex, final int columnIndex )
		{
			return false;
		}
	}

	private class PaperPointsTable extends JTable
	{

		public PaperPointsTable( final TableModel dm )
		{
			super( dm );
		}

		@Override
		public Class<?> getColumnClass( final int column )
		{
			// Double suits this table because it is only built when the bounds are valid, so every
			// coordinate cell holds a number.
			return column == 0 ? String.class : Double.class;
		}

		@Override
		public boolean isCellEditable( final int rowIndex, final int columnIndex )
		{
			return false;
		}
	}

	private class EntityTable extends JTable
	{

		public EntityTable( final TableModel dm )
		{
			super( dm );
		}

		@Override
		public Class<?> getColumnClass( final int column )
		{
			// The declared class has no effect on drawing here, because addEntityTable replaces
			// the renderer of every column.
			return column == 0 ? String.class : Integer.class;
		}

		@Override
		public boolean isCellEditable( int rowIndex, int columnIndex )
		{
			return false;
		}
	}

	/** Renders cells of rows whose first column ends with the given suffix in error colors. */
	private class SuffixHighlightRenderer extends DefaultTableCellRenderer
	{
		final String suffix;

		public SuffixHighlightRenderer( final String suffix )
		{
			this.suffix = suffix;
		}

		@Override
		public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
		{
			final JComponent comp = (JComponent) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			// Reads column 0 of the row from the table, not the current cell value, so every cell
			// in a flagged row gets the error colours.
			if ( table.getValueAt( row, 0 ).toString().endsWith( suffix ) )
			{
				comp.setBackground( isSelected ? CombinedInfoPanel.errorForeground : CombinedInfoPanel.errorBackground );
			} else
			{
				comp.setBackground( isSelected ? CombinedInfoPanel.okForeground : CombinedInfoPanel.okBackground );
			}
			// The text colour depends only on selection: white on the darker selected shades,
			// black otherwise.
			setForeground( isSelected ? Color.white : Color.black );
			return comp;
		}

	}

	private class LayerTable extends JTable
	{

		public LayerTable( final TableModel dm )
		{
			super( dm );
		}

		@Override
		public Class<?> getColumnClass( final int column )
		{
			// Layer values are shown with JTable's Integer renderer; they are taken from node
			// values without any cast in addLayerTable.
			return column == 0 ? String.class : Integer.class;
		}

		@Override
		public boolean isCellEditable( int rowIndex, int columnIndex )
		{
			return false;
		}
	}
}
