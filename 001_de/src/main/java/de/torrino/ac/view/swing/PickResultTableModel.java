/*
 * Read-only table model with three columns (property, description, value), built once from a pick
 * result. The full constructor fills a node list in a fixed order: colour info, effective layer,
 * model bounds min/max/extent, then the rows the collector adds itself. For read-for-write
 * entities, a last row joins the formatted values. The rows never change after construction, so
 * indices from getRow and getValueAt stay stable.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.ReadForWriteEntity;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;
import de.torrino.i18n.I18n;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import unnamed.Clip;
import unnamed.Collections2;

/**
 * PickResultTableModel
 * <br> Table model showing the properties of a picked element.
 */
class PickResultTableModel extends AbstractTableModel
{

    /**
     * Construct an empty model
     */
    public PickResultTableModel()
    {
		// With no document, collector or bounds, every optional part is skipped and the model has
		// zero rows.
		this(null, null, null);
    }

    public PickResultTableModel(Document pData, NodeCollector n )
    {
        this(pData,n,null, null,  null);
    }

	public PickResultTableModel(Document pData, NodeCollector n, Clip bounding)
	{
		this(pData,n, null,bounding, null);
	} // PickResultTableModel (NodeCollector, Clip)

	/**
	 *	Construct a PickResultTableModel.
	 * @param pData Document
	 * @param n Node collector providing the rows (may be {@code null})
	 * @param c Color info
	 * @param bounding Model bounding
	 * @param layer Effective layer
	 */
	public PickResultTableModel(Document pData, NodeCollector n, Colour c, Clip bounding, LayerRecord layer)
	{
        document = pData;
        rows = new LinkedList<Node>();
        if (c != null)
		this.rows.add(ValueEntry.create("PickResult.ColorInfo", c));

		if (layer != null)
		rows.add( ValueEntry.create("PickResult.EffectiveLayer", layer.getName(), layer));


		// Bounds rows are added only for a non-null clip that reports itself valid; an invalid
		// clip adds nothing.
		if (null != bounding)
		{
			if (bounding.isValid())
			{
				rows.add(ValueEntry.create("PickResult.ModelBoundsMin", bounding.getMin()));
				rows.add(ValueEntry.create("PickResult.ModelBoundsMax", bounding.getMax()));
				rows.add(ValueEntry.create("PickResult.ModelBoundsExtent",bounding.getSize()));
			}
		}
        if (n != null)
		{
            n.collect(rows);
            // The collector's own rows go in first, so the joined values row always ends the
            // table.
            if (n instanceof ReadForWriteEntity)
            {
			ReadForWriteEntity<?> q = (ReadForWriteEntity<?>) n;
            // Each value goes through PickTablePanel.formatter, and the results are joined with
            // newlines into one string, which makes this cell multi-line.
            Iterable i = Collections2.transform((Iterable) q.getValues(), PickTablePanel.formatter);

		rows.add(ValueEntry.create("PickResult.DxfGroups", Collections2.join("\n",i)));
			}
		}
	} // PickResultTableModel (Colour)



	@Override
	public int getRowCount() {
	return rows.size();}
	@Override
	public int getColumnCount() {
	return headers.length;}
	@Override
	public String getColumnName(int col) {
	return headers[col];}

	@Override
	public Class<?> getColumnClass(int i)
	{
		// Columns 0 and 1 hold text; column 2 may hold any object, such as a string or an image.
		switch (i ) {
		case 0:return String.class;
		case 1:return String.class;
		default: return Object.class;
		}
	}


	@Override
	public boolean isCellEditable(int row, int col) {
	return false;	}

	@Override
	public Object getValueAt(int row, int col)
	{
		Node e = rows.get(row);
		// Column 0 is the name, 1 the description and 2 the value; any other column yields null.
		switch (col ) {
		case 0: return e.getName();
		case 1: return e.getDescription();
		case 2: return e.getValue();
		default: return null;

		}
	} // getValueAt


    /**
     * Writes are ignored; isCellEditable already refuses every edit.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }



	private final java.util.List<Node> rows ;
	/**
	 * Header texts are looked up once for each model instance, when it is created.
	 */
	private final String[] headers = {
	I18n.getString ("tableHeaderProperty"),
	I18n.getString ("tableHeaderGroups"),
	I18n.getString ("tableHeaderValue")
	};


	public Node getRow(int row) {
		return rows.get(row);
	}

	public Document getDocument()
	{
		return document;
	}

	private final Document document;
}
