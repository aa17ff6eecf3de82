/*
 * Holds a snapshot of one loaded drawing for the statistics display. The constructor reads the
 * document's file name, entries and entity tallies once, and keeps the node spec that later bound
 * and count queries read. Instances form a tree: LoadCallback builds a root for the loaded
 * document and adds one child per entry of the model.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.Document;
import de.torrino.autocad.LogMessage;
import de.torrino.ac.database.EntityGroup;
import de.torrino.ac.database.Node;
import de.torrino.ac.database.PropertyProvider;
import de.torrino.ac.database.LayerStatistics;
import de.torrino.ac.model.standard.spatial.NodeSpec;
import de.torrino.ac.model.standard.spatial.SpatialNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.Clip;

/**
 * A data class recording all the drawing information.
 */
public class ModelInfo
{
    public ModelInfo(final Document document, final NodeSpec model)
    {
        this.document = document;
        name = document.getFileName();
        meta = document.getSettingsView().getPropertyProvider();
        // The entries are copied at construction, so later changes to the document's entries are
        // not reflected here.
        references = new ArrayList<>(document.getEntries());
        // Three groupings (all entities, model space, paper space) each yield plain tallies and
        // tallies for this document.
        EntityGroup by = document.getEntities().getAllEntities();
        // The outgoing fields hold tallies of all entities, the incoming fields those of model
        // space and the related fields those of paper space. The getters expose only the
        // per-document incoming and related tallies.
        outgoingPlain = by.getTallies(false);
        outgoingForDoc = by.getTalliesFor(document, false);
        by = document.getEntities().getModelSpace();
        incomingPlain = by.getTallies(false);
        incomingForDoc = by.getTalliesFor(document, false);
        by = document.getEntities().getPaperSpace();
        relatedPlain = by.getTallies(false);
        relatedForDoc = by.getTalliesFor(document, false);
        // Layer statistics are gathered only while StatisticsPanel.statsLayer is set; otherwise
        // getTrace returns null.
        if (StatisticsPanel.statsLayer)
        {
            trace = new LayerStatistics();
            trace.addDocument(document);
        }
        else
        {
            trace = null;
        }
        modelData = model;
    }

    /**
     * Adds a child to the tree.
     * @param info the child to add
     */
    public void addChild(final ModelInfo info)
    {
        children.add(info);
    }

    /**
     * Getter.
     *
     * @return the children
     */
    public List<ModelInfo> getChildren()
    {
        // Returns a read-only view backed by the live list, so children added later are visible
        // through it.
        return Collections.unmodifiableList(children);
    }

    /**
     * Getter.
     *
     * @return the drawing
     */
    public Document getDocument()
    {
        return document;
    }

    /**
     * Getter.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Getter.
     *
     * @return the descriptive name
     */
    public String getDisplayName()
    {
        return StatisticsPanel.baseName(name);
    }

    /**
     * Getter.
     *
     * @return the references
     */
    public Collection<LogMessage> getReferences()
    {
        // Returns the internal list, not a copy.
        return references;
    }

    /**
     * Getter.
     *
     * @return the incoming nodes with document information
     */
    public Collection<Node> getIncomingForDoc()
    {
        return incomingForDoc;
    }

    /**
     * Getter.
     *
     * @return the related nodes with document information
     */
    public Collection<Node> getRelatedForDoc()
    {
        return relatedForDoc;
    }

    public LayerStatistics getTrace()
    {
        return trace;
    }

    public NodeSpec getModelData()
    {
        return modelData;
    }

    /**
     * modelData must be non-null, because all four queries dereference it. A missing model space
     * gives Clip.EMPTY here.
     */
    public Clip getModelBounds()
    {
        final SpatialNode s = modelData.getModelSpace();
        return s != null? s.getShape(): Clip.EMPTY;
    }

    public Clip getSecondaryBounds()
    {
        final SpatialNode s = modelData.getPaperSpace();
        // Works like getModelBounds, but for paper space.
        return s != null? s.getShape(): Clip.EMPTY;
    }

    public int getPrimaryCount()
    {
        final SpatialNode s = modelData.getModelSpace();
        // A missing space counts as 0 rather than failing; otherwise the result is the space
        // node's index.
        return s != null? s.getIndex(): 0;
    }

    public int getSecondaryCount()
    {
        final SpatialNode s = modelData.getPaperSpace();
        return s != null? s.getIndex(): 0;
    }

    private final Document document;
    private final String name;
    private final PropertyProvider meta;
    private final Collection<LogMessage> references;
    private final Collection<Node> outgoingPlain;
    private final Collection<Node> outgoingForDoc;
    private final Collection<Node> incomingPlain;
    private final Collection<Node> incomingForDoc;
    private final Collection<Node> relatedPlain;
    private final Collection<Node> relatedForDoc;
    private final LayerStatistics trace;
    private final NodeSpec modelData;
    private final List<ModelInfo> children = new LinkedList<>();

}
