/*
 * Holds the name and label of the AcDbLinkedData section, read from groups 1 and 300 and written
 * back in that order after the section marker.
 */
package unnamed;


public abstract class LinkedData implements DxfHandler
{
   private String name;
   private String label;

   protected LinkedData()
   {
      // Both start empty rather than null, so visitTable can write them before any group has been
      // read.
      this.label = "";
      this.name = "";
   }

   protected LinkedData(LinkedData rhs)
   {
      this.name = rhs.name;
      this.label = rhs.label;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public void setLabel(String label)
   {
      this.label = label;
   }

   @Override public boolean onString(short code, String value, ReadContext reader)
   {
      // Groups outside this section are refused, so the same codes in other sections are not taken
      // as name or label.
      if (SECTION_LINKEDDATA.equals(reader.getSectionName()))
      {
         switch (code)
         {
            case 1: // the name
               this.name = value;
               return true;
            case 300: // the label
               this.label = value;
               return true;
         }
      }
      return false;
   }

   @Override public void visitTable(CountingWriter writer)
   {
      writer.addString(100, SECTION_LINKEDDATA);
      writer.addString(1, name);
      writer.addString(300, label);
   }


   protected static final String SECTION_LINKEDDATA = "AcDbLinkedData";
}
