/*
 * Models a persisted license certificate that ties products, a licensee, a partner and per-product
 * options to a serial number, and can be written to or read from a password-protected stream or
 * file through SecureSerializer. A new instance takes its serial from Utils.createGuid and its
 * issue date from the clock, and equals and hashCode compare the serial alone. The lookup methods
 * search products and options by name, ignoring case. The persistence callbacks stamp the issue
 * date before a save; after a save they delete the other certificates that share the first
 * product, partner and licensee.
 */
package eu.fenvatia.license;

import eu.fenvatia.serialization.IAfterPersist;
import eu.fenvatia.serialization.IBeforePersist;
import eu.fenvatia.serialization.PersistenceManager;
import eu.fenvatia.serialization.SecureSerializer;
import eu.fenvatia.serialization.xml.XMLArray;
import eu.fenvatia.serialization.xml.XMLArrayItem;
import eu.fenvatia.serialization.xml.XMLIgnore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Query;

@Entity
public class LicenseCertificate implements Serializable, IBeforePersist, IAfterPersist
{
	private long issueDate = 0L;
	
	@ManyToMany
	private List<Product> products = null;

    @ManyToOne
	private Licensee licensee = null;
	
    @ManyToOne
	private Partner partner = null;
	
	/**
	 * Stays -1 until a setter runs; both setters store epoch milliseconds, the same unit
	 * Date.getTime returns.
	 */
	private long validUntil = -1L;


	@Id
	private String serialNumber="";

	/**
	 * Starts true and is cleared by setSerialNumber, so it separates serials made by the
	 * constructor from serials assigned later.
	 */
	private boolean isNewRecord = true;

    /**
     * With cascade ALL, the option rows follow the certificate through persist and remove. Because
     * of mappedBy, each option's certificate field owns the link, which is why
     * LicenseOptionCollection sets that field on add.
     */
    @OneToMany(mappedBy="certificate", targetEntity=LicenseOption.class, cascade=CascadeType.ALL)
	private List<LicenseOption> options = null;

	

	public LicenseCertificate(){
		products = new ArrayList<Product>(); 
		// Options added through this collection get their certificate back-reference set
		// automatically.
		options = new LicenseOptionCollection(this);
		serialNumber = Utils.createGuid();
		issueDate = new Date().getTime();
	}
	
    @XMLIgnore
    public String getId(){
        return serialNumber;
    }   
	
    
    public long getIssueDate(){
        return issueDate;
    }
    
    public Licensee getLicensee(){
        return licensee;
    }
    
    public Partner getPartner(){
        return partner;
    }
    
    public String getSerialNumber(){
        return serialNumber;
    }

    /**
     * Returns the first product, or null when the list is empty; setProduct and afterPersist also
     * treat a certificate as having a single product.
     */
    @XMLIgnore
    public Product getProduct(){
    	Product ret = null;
    	
    	if (products.size() > 0)
    		ret = products.get(0);
    	
    	return ret;
    }
  
    
    @XMLArray("options")
    @XMLArrayItem("option")
    public List<LicenseOption> getOptions(){
        return options;
    }    

    
    @XMLArray("products")
    @XMLArrayItem("product")    
    public List<Product> getProducts(){
        return products;
    }  
    
    public long getValidUntil(){
        return validUntil;   
    }
	
	public static LicenseCertificate load(InputStream is, String password) throws Exception{
		return (LicenseCertificate) SecureSerializer.deserialize(null, is, password, LicenseCertificate.class);
	}

	public static LicenseCertificate load(File inputFile, String password) throws Exception{
		return (LicenseCertificate) SecureSerializer.deserialize(null, inputFile, password, LicenseCertificate.class);
	}

	/**
	 * Tries each value from Utils.getMACAddress as the password and swallows each failure. The
	 * loop does not stop at a success, so the last address that deserializes wins. It throws only
	 * when none succeed, which includes the case where no addresses are returned.
	 */
	public static LicenseCertificate loadByMACAddress(File inputFile) throws Exception{
		LicenseCertificate ret = null;
		
		for (String macAddress:Utils.getMACAddress()  ) {
			try{
				ret = (LicenseCertificate) SecureSerializer.deserialize(null ,inputFile, macAddress, LicenseCertificate.class);
			}catch (Exception ex){
				// this address is not the password: try the next one
			}
		}
		
		if (ret == null){
			throw new Exception("Cannot load license certificate by active MAC address");
		}		
		
		return ret;		
	}	

	
	/**
	 * Searches linearly for the first product whose name equals productName, ignoring case; for
	 * example "editor" finds a product named "Editor". Returns null when nothing matches. If the
	 * list is not empty, a null productName makes compareToIgnoreCase throw NullPointerException.
	 */
	public Product queryProduct(String productName){
		
		Product ret = null;
		
		Iterator<Product> it = products.iterator();
		while (it.hasNext()){
			Product p = it.next();
			
			if (p.getName().compareToIgnoreCase(productName) == 0){
				ret = p;
				break;
			}
		}
		
		return ret;
	}

	
	/**
	 * Returns the first option, in list order, whose name matches optionName and whose product
	 * name matches productName or is "*", all ignoring case; otherwise returns null. Because the
	 * first hit wins, a "*" option placed before a product-specific option of the same name hides
	 * it: with options [(*, seats), (Editor, seats)], queryOption("Editor", "seats") returns the
	 * wildcard option.
	 */
	public LicenseOption queryOption(String productName, String optionName){
		
		LicenseOption ret = null;
		
		Iterator<LicenseOption> it = options.iterator();
		while (it.hasNext()){
			LicenseOption option = it.next();
			
			if ((productName.compareToIgnoreCase(option.getProductName()) == 0 || option.getProductName().compareToIgnoreCase("*") == 0) && option.getName().compareToIgnoreCase(optionName) == 0){
				ret = option;
				break;
			}
		}
		
		return ret;
	}

	
	public void save(OutputStream ostm, String password) throws Exception{
		 SecureSerializer.serialize(this, ostm, password);  
	}
	
	public void save(File outputFile, String password) throws Exception{
		 SecureSerializer.serialize(this, outputFile, password);  
	}
	  
    public void setIssueDate(long issueDate){
        this.issueDate = issueDate;
    }

	public void setLicensee(Licensee l){
		licensee = l;
	}
    
    
    /**
     * Replaces the list reference; options later added to a plain list passed here do not get
     * their certificate set, unlike with LicenseOptionCollection.
     */
    public void setOptions(List<LicenseOption> options){
        this.options = options;
    }
     
    /**
     * Clears and refills the current list, so with the default LicenseOptionCollection each option
     * is linked back to this certificate.
     */
    @XMLIgnore
    public void setOptions(LicenseOption[] options){
        this.options.clear();
        
        for (LicenseOption option: options)
        {
        	this.options.add(option);
        }
        
    }
    
    public void setPartner(Partner p){
    	partner = p;
    }
    

    /**
     * Makes p the only product while keeping the same list object.
     */
    @XMLIgnore
    public void setProduct(Product p){
    	products.clear();
    	products.add(p);
    }
    
    /**
     * Replaces the list reference itself, whereas the array overload clears and refills the
     * existing list.
     */
    @XMLIgnore
    public void setProducts(List<Product> products){
        this.products = products;
    }
    
    public void setProducts(Product[] products){
        this.products.clear();
        
        for(Product p:products)
        {
        	this.products.add(p);
        }
    }

    
    /**
     * The serial is the identity used by equals and hashCode, so changing it while the certificate
     * is held in a hash set or map makes it unfindable there.
     */
    public void setSerialNumber(String serialNumber){
        isNewRecord = false;
    	this.serialNumber = serialNumber;
    }

    public void setValidUntil(long validUntil){
        this.validUntil = validUntil;
    }
     
    public void setValidUntilAsDate(Date dat){
    	validUntil = dat.getTime();
    }

   
	/**
	 * Derived from the serial alone, matching equals; a null serial hashes to 0.
	 */
	@Override
    public int hashCode()
    {
        int hash = 0;
        hash += (serialNumber != null ? serialNumber.hashCode() : 0);
        return hash;
    }

	
    /**
     * Two certificates are equal when both serials are null or both are equal strings; all other
     * fields are ignored.
     */
    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof LicenseCertificate)) 
        {
            return false;
        }
        LicenseCertificate other = (LicenseCertificate)object;
        if (this.serialNumber == null && other.serialNumber != null || this.serialNumber != null && !this.serialNumber.equals(other.serialNumber))
        {
            return false;
        }
        return true;
    }


    
    /**
     * Whenever this callback runs, issueDate is reset to the current time, replacing any value set
     * through setIssueDate.
     */
    @Override
	public void beforePersist(PersistenceManager pman) { 
    	issueDate = new Date().getTime();
	}

	
	/**
	 * Returns early unless the partner, the licensee and a first product are all set. The query
	 * matches every other certificate that shares the first product, partner and licensee,
	 * whatever its issue date. The serial condition keeps the certificate just saved out of the
	 * results.
	 */
	@Override
	public void afterPersist(PersistenceManager pman) {
		// Removes older certificates of the same partner, licensee and product
		if (this.getPartner() == null || this.getLicensee() == null || this.getProduct() == null)
			return;

		String queryText = "SELECT cert FROM LicenseCertificate cert INNER JOIN cert.products p WHERE p.id IN (:productids)  AND cert.partner.id = (:partnerid) AND cert.licensee.id = (:licenseeid) AND cert.serialNumber <> (:serialnumber)";
		Query query = pman.getEntityManager().createQuery(queryText);
		
		// The IN clause gets a one-element list holding only the first product's id, so other
		// products on the certificate play no part.
		List<String> productIds = Arrays.asList(this.getProduct().getId());
		query.setParameter("productids", productIds);	
		query.setParameter("partnerid", this.getPartner().getID());
		query.setParameter("licenseeid", this.getLicensee().getId());
		query.setParameter("serialnumber", this.getSerialNumber());


		// Each result is removed one at a time through the same entity manager that ran the query.
		List delList = query.getResultList();
  		Iterator<?> itDel = delList.iterator();
  		while (itDel.hasNext()){
  			Object delObj = itDel.next();
  			pman.getEntityManager().remove(delObj);
  		}		
	}	

}
