/*
 * Fold step that combines the running result with each range's onEnd. Because it uses &, onEnd is
 * still called after a false, so every range is validated.
 */
package unnamed;

class ValidityReducer implements ItemReader<Boolean, Boolean, Insets2>
{
   final ReadContext context;
   final FormattedTableData table;
   
   ValidityReducer(FormattedTableData data, ReadContext reader)               { table = data; context = reader; }
   @Override public Boolean apply(Boolean state, Insets2 insets)              { return state & insets.onEnd(context); }
}
