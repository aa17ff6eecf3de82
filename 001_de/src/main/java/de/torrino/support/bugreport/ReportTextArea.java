/*
 * A read-only text area that shows a fixed text.
 */
package de.torrino.support.bugreport;

import javax.swing.JTextArea;

class ReportTextArea extends JTextArea
{
   ReportTextArea(String text)
   {
      super(text);
      setEditable(false);
   }
}
