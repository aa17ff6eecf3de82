/*
 * Value reader whose store writes each typed value into owner.sink.source, replacing whatever
 * value was there.
 */
package unnamed;

class ResultTarget
		extends AbstractValueReader
{
	final Loader owner;


	ResultTarget( final Loader owner, final DataType codec )
	{
		super( codec );
		this.owner = owner;
	}


	@Override
	protected void store( final TypedValue<?> typedValue )
	{
		this.owner.sink.source = typedValue;
	}
}
