/*
 * JPA entity holding a licensee's name1, name2, street address, postal code, city, country,
 * category id, e-mail and partner, keyed by a random UUID created in the constructor. The
 * reflective XML encoder writes each getter as an element named after its lower-cased property, so
 * getPostalCode gives postalcode. The decoders call the setter whose lower-cased name matches that
 * element, so renaming a getter or setter changes or breaks the stored element name.
 */
package eu.fenvatia.license;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Licensee implements Serializable
{
	@Id
	private String id;

	private String name1;

	private String name2;

	private String address;

	private String postalCode;

	private String city;

	private String country;

	private String categoryId;

	private String email;

	/**
	 * Many licensees may point to the same Partner row.
	 */
	@ManyToOne
	private Partner partner;

	/**
	 * Every new instance gets a fresh UUID string; setId lets a stored id replace it when loading.
	 */
	public Licensee(){
		id = Utils.createGuid();
	}

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getName1(){
		return name1;
	}

	public void setName1(String name1){
		this.name1 = name1;
	}

	public String getName2(){
		return name2;
	}

	public void setName2(String name2){
		this.name2 = name2;
	}

	public String getAddress(){
		return address;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public String getPostalCode(){
		return postalCode;
	}

	public void setPostalCode(String postalCode){
		this.postalCode = postalCode;
	}

	public String getCity(){
		return city;
	}

	public void setCity(String city){
		this.city = city;
	}

	public String getCountry(){
		return country;
	}

	public void setCountry(String country){
		this.country = country;
	}

	public String getCategoryId(){
		return categoryId;
	}

	public void setCategoryId(String categoryId){
		this.categoryId = categoryId;
	}

	public String getEmail(){
		return email;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public Partner getPartner(){
		return partner;
	}

	public void setPartner(Partner partner){
		this.partner = partner;
	}
}
