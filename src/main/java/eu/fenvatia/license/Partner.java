/*
 * JPA entity that carries only an id, a random UUID made in the constructor; getID and setID still
 * map to the element name id.
 */
package eu.fenvatia.license;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Partner implements Serializable
{
	@Id
	private String id;

	public Partner(){
		id = Utils.createGuid();
	}

	public String getID(){
		return id;
	}

	public void setID(String id){
		this.id = id;
	}
}
