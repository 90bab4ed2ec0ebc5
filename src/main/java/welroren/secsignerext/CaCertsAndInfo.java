package welroren.secsignerext;

import java.util.Map;

/**
 * Holds CA certificates and the names for certificate IDs.
 */
public class CaCertsAndInfo {
	private Map<IssuerSerial, X509Certificate2[]> caCerts;
	private IndexedMap<IssuerSerial, X509Certificate2[]> caCertsIndex;
	private Map<IssuerSerial, Integer> caCertIndexes;
	private Map<Long, NamedEntry> idNames;

	/**
	 * To construct a CaCertsAndInfo with CA certificates and the NamedEntry names.
	 * 
	 * @param caCerts The CA certificates by issuer and serial.
	 * @param caCertIndexes The map from IssuerSerial to array index.
	 * @param idNames The names of the IDs. The key is the ID.
	 */
	public CaCertsAndInfo(Map<IssuerSerial, X509Certificate2[]> caCerts, Map<IssuerSerial, Integer> caCertIndexes, Map<Long, NamedEntry> idNames) {
		if(null == caCerts)
			throw new NullPointerException("CaCertsAndInfo constructor caCertsOfIssuer is null.");

		this.caCerts = caCerts;
		this.caCertsIndex = new IndexedMap<IssuerSerial, X509Certificate2[]>(caCerts);
		this.caCertIndexes = caCertIndexes;
		this.idNames = idNames;
	}
	
	public void addCaCerts(X509Certificate2[] caCertsToAdd) {
		if (caCertsToAdd != null) {
			for(int i=0; i<caCertsToAdd.length; i++) {
				X509Certificate2 cert = caCertsToAdd[i];
				// It's not self-signed
				if (! cert.getSubject().equals(cert.getIssuer()) ) {
					if (caCerts.get(new IssuerSerial(cert.getSubject(), null))==null) {
						caCerts.put(new IssuerSerial(cert.getSubject(), null), new X509Certificate2[]{cert});
					}
				}
			}
		}
	}
	
	/**
	 * To get CA certificate array of select issuer and serial number.
	 * 
	 * @param which the IssuerSerial
	 */
	public X509Certificate2[] getCaCerts(IssuerSerial which) {
		return caCerts.get(
				which 
				);
	}
	
	/**
	 * To find ID name of an ID number. If an ID don't has a name then "ID=id" is return.
	 * 
	 * @param id The ID.
	 * @return The string with the name to the ID.
	 */
	public String describeId(long id) {
		String ret = null;
		if(null != this.idNames) {
			NamedEntry ne = this.idNames.get(new Long(id));
			if (null != ne) {
				ret = "'" + ne.getName() + "'";
			}
		}
		if (null == ret) {
			ret = "ID=" + id;
		}
		return ret;
	}

    
    /**
     * Returns a multiline string representation of the object, one line
     * per stored CA certificate.
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	for (Map.Entry<IssuerSerial, X509Certificate2[]> next : this.caCerts.entrySet()) {
    		X509Certificate2[] nextcaCertList = next.getValue();
			for(int i = 0; i < nextcaCertList.length; i++) {
        		// Prints out the CA certificate. May be self-signed or not
    			X509Certificate2 nextCaCert = nextcaCertList[i];
    			sb.append(nextCaCert.getSubject().getFullName() + 
        				" with serialnumber " +  nextCaCert.getSerialNumber() + 
        				" issued by " + 
        				nextCaCert.getIssuer().getFullName() + 
        				", valid not before " + 
        				nextCaCert.getNotBefore() + 
        				" and not after " + 
        				nextCaCert.getNotAfter() + 
        				"\r\n");
    		}
    	}
		return sb.toString();
    }
}
