/*
 * Keeps name-to-class mappings in insertion order: addMapping builds and appends an entry, and
 * getByName scans for the first entry whose name matches exactly.
 */
package eu.fenvatia.serialization.xml;

import java.util.ArrayList;

/**
 * List of custom mappings from type names to classes
 *
 */
public class XMLTypeMappingList extends ArrayList<XMLTypeMapping>
{
	public XMLTypeMapping addMapping(String name, Class clazz)
	{
		XMLTypeMapping tm = new XMLTypeMapping();
		tm.setName(name);
		tm.setClazz(clazz);
		// Duplicate names are not rejected; getByName then returns the earlier one.
		add(tm);
		return tm;
	}

	public XMLTypeMapping getByName(String name)
	{
		XMLTypeMapping ret = null;
		for (XMLTypeMapping mapping : this)
		{
			// A null name argument makes compareTo throw NullPointerException.
			if (mapping.getName().compareTo(name) == 0)
			{
				ret = mapping;
				break;
			}
		}
		// Null when the list is empty or no name matches.
		return ret;
	}
}
