/*
 * Holds an MText background fill's flag setting, box scale and colour, exposes them as display
 * nodes through collect, and reports changes to registered listeners. The PropertyChangeSupport is
 * created only when the first listener is added. Until then each setter just assigns; afterwards a
 * setter fires an event only when the new value differs from the old one.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;

import unnamed.EnumFlags;

/**
 * MText background fill settings.
 */
public class BackgroundFill implements NodeCollector {

    private PropertyChangeSupport changeSupport;

    EnumFlags<MTextBackground> fillSetting = MTextBackground.VALUES_TYPED;
    double fillBoxScale = 1.5d;
    private Colour color;

    BackgroundFill() {}

    /**
     * Copies field references, so the copy shares the same EnumFlags and Colour objects with the
     * blueprint. Listeners are not carried over.
     */
    BackgroundFill(BackgroundFill blueprint) {
        this.fillSetting = blueprint.fillSetting;
        this.fillBoxScale = blueprint.fillBoxScale;
        this.color = blueprint.color;
    }

    public Colour getColor() {
        return color;
    }

    @Override
    public String toString() {
        return color == null ? "<unset>" : color.toString();
    }

    @Override
    public void collect(Collection<Node> result) {
        result.add(ValueEntry.create("infMTEXT_BGfillBoxScale", fillBoxScale, 45));
        result.add(ValueEntry.create("infMTEXT_BGfillSetting", fillSetting, new EnumBitMaskPropertyInfoProvider<>(MTextBackground.values(), fillSetting), 90));
        // The colour node is added only once a colour is set, in line with toString, which reports
        // <unset> for null.
        if (color != null) result.add(ValueEntry.create("infMTEXT_BGbgcolor", color));
    }

    public synchronized void addChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removeChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null) changeSupport.removePropertyChangeListener(listener);
    }

    public void setFillSetting(EnumFlags<MTextBackground> fillSetting) {
        if (changeSupport != null) {
            // With listeners attached, the new value is dereferenced through equals, so it must
            // not be null here.
            if (!fillSetting.equals(this.fillSetting)) {
                EnumFlags<MTextBackground> old = this.fillSetting;
                this.fillSetting = fillSetting;
                changeSupport.firePropertyChange("AC.MTEXT.BACKGROUND.fillSetting", old, fillSetting);
            }
        } else {
            this.fillSetting = fillSetting;
        }
    }

    public void setFillBoxScale(double fillBoxScale) {
        if (changeSupport != null) {
            if (fillBoxScale != this.fillBoxScale) {
                double old = this.fillBoxScale;
                this.fillBoxScale = fillBoxScale;
                changeSupport.firePropertyChange("AC.MTEXT.BACKGROUND.fillBoxScale", old, fillBoxScale);
            }
        } else {
            this.fillBoxScale = fillBoxScale;
        }
    }

    public void setColor(Colour color) {
        if (changeSupport != null) {
            // Counts as a change when exactly one of the two is null, or when both are set and not
            // equal. Null replacing null fires nothing.
            if (color == null ? this.color != null : this.color == null || !color.equals(this.color)) {
                Colour old = this.color;
                this.color = color;
                changeSupport.firePropertyChange("AC.MTEXT.BACKGROUDN.colorIndex", old, color);
            }
        } else {
            this.color = color;
        }
    }
}
