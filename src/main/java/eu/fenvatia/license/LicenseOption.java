/*
 * JPA entity for one named option of a product, keyed by a random UUID made at construction. It
 * refers to its product by name rather than by reference, and to its certificate through a
 * many-to-one field that has only a setter.
 */
package eu.fenvatia.license;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class LicenseOption implements Serializable
{
	@Id
	private String id;

	private String productName;

	private String name;

	// No getter: the XML encoder writes every getter and would loop back into the certificate
	@ManyToOne
	private LicenseCertificate certificate;

	public LicenseOption(){
		id = Utils.createGuid();
	}

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getProductName(){
		return productName;
	}

	public void setProductName(String productName){
		this.productName = productName;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setCertificate(LicenseCertificate certificate){
		this.certificate = certificate;
	}
}
