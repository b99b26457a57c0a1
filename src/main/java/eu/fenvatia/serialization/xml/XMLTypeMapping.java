package eu.fenvatia.serialization.xml;

/**
 * Maps a type name, as given by xsi:type, to a class
 */
public class XMLTypeMapping
{
	private String name = null;
	private Class clazz = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Class getClazz()
	{
		return clazz;
	}

	public void setClazz(Class clazz)
	{
		this.clazz = clazz;
	}
}
