/*
 * At class load, builds a map from Implementation-Title to product info for each classpath
 * manifest whose Implementation-Vendor matches one of two accepted names. loadProductInfo reads
 * that map and falls back to a DefaultProductInfo, and each getter returns its manifest attribute
 * or, when that is absent, the inherited default.
 */
package com.prilavia.ci;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ManifestProductInfo extends DefaultProductInfo {

	/**
	 * Keyed by Implementation-Title, so a later manifest with the same title replaces an earlier
	 * one, and a null title is stored under the null key.
	 */
	private final static Map<String,ManifestProductInfo> productManifests = new HashMap<String,ManifestProductInfo>();
	
	private final String version;
	private final String vendorId;
	private final String productName;
	
	static {
		try {
			Enumeration<URL> resources = DefaultProductInfo.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
		    while (resources.hasMoreElements()) {
		    	InputStream in = resources.nextElement().openStream();
		        try {
					Manifest manifest = new Manifest(in);
					Attributes attributes =  manifest.getMainAttributes();
					String vendorId = attributes.getValue("Implementation-Vendor");
					// Manifests without a vendor attribute are skipped, and the finally block
					// still closes their stream.
					if(vendorId == null) {
						continue;
					}
					if(vendorId.equals("Prilavia Research & Consulting, LLC") || vendorId.equals("Prilavia Research, LLC")) {
						String productName = attributes.getValue("Implementation-Title");
						productManifests.put(productName, new ManifestProductInfo(manifest));					
					}
				} catch (IOException e) {
					/* ignore and continue */
				} finally {
					in.close();
				}	        
		    }
		} catch (IOException e) {
			// An error while listing resources or closing a stream ends the scan, but entries
			// already added are kept.
			System.err.println("Error reading product manifests "  + e.getMessage());
		}
	}	
	
	private ManifestProductInfo(Manifest manifest) {		
		this.version = manifest.getMainAttributes().getValue("Implementation-Version");
		this.vendorId = manifest.getMainAttributes().getValue("Implementation-Vendor");
		this.productName = manifest.getMainAttributes().getValue("Implementation-Title");
	}
	
	@Override
	public String getComponentVersionString() {
		return this.version == null ? super.getComponentVersionString() : this.version ;
	}

	@Override
	public String getProductName() {
		return this.productName == null ? super.getProductName() : this.productName ;
	}
	
	@Override
	public String getVendorName() {
		return this.vendorId == null ? super.getVendorName() : this.vendorId ;
	}

	public final static ProductInfo loadProductInfo(String packageName) {
		// packageName must equal a manifest's Implementation-Title to match.
		ProductInfo pi = productManifests.get(packageName);
		if(pi == null) {
			pi = new DefaultProductInfo();
		}
		return pi;
	}
}
