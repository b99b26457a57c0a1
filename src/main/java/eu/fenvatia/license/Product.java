/*
 * JPA entity naming a licensable product and its display caption, keyed by a random UUID set in
 * the constructor; the example looks a product up by its name through a loaded certificate.
 */
package eu.fenvatia.license;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Product implements Serializable
{
	@Id
	private String id;

	private String name;

	private String caption;

	public Product(){
		id = Utils.createGuid();
	}

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getCaption(){
		return caption;
	}

	public void setCaption(String caption){
		this.caption = caption;
	}
}
