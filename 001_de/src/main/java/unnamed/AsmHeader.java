package unnamed;

public class AsmHeader extends SatEntity
{
    private String content;


    @Override
    protected void readFields(ObjectReader or) throws SatException
    {
        super.readFields(or);
        // The header holds a single string after the base fields.
        content = or.readString();
    }

    @Override
    protected void writeFields(SatWriter satWriter)
    {
        super.writeFields(satWriter);
        satWriter.writeString(content);

    }

    public void acceptVisitor(SatVisitor visitor)
    {
        // Lets visitors treat the header separately from the topology.
        visitor.visit(this);
    }


    public String getTypeName(int version)
    {
        return "asmheader";
    }

}
