/*
 * Keeps each option's certificate back-reference pointing at the certificate whose collection it
 * is added to.
 */
package eu.fenvatia.license;

import java.util.ArrayList;

public class LicenseOptionCollection extends ArrayList<LicenseOption>{
	private LicenseCertificate certificate = null;
	
	public LicenseOptionCollection(LicenseCertificate cert){
		certificate = cert;
	}
	
	/**
	 * The option is stored before setCertificate runs, so a null option ends up in the list and
	 * then throws NullPointerException. Only this single-argument add is overridden here.
	 */
	@Override
	public boolean add(LicenseOption opt) {
		boolean ret = super.add(opt);
		opt.setCertificate(certificate);
		
		return ret;
	}
}
