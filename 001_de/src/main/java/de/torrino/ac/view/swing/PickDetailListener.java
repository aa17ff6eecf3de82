/*
 * Callback that receives a picked element's document and its node collector.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.NodeCollector;

public interface PickDetailListener
{
	void onPick( Document pData, NodeCollector n);
}
