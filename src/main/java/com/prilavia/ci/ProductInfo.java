package com.prilavia.ci;

/**
 * Describes a product: its version, name and vendor.
 */
public interface ProductInfo {

	String getComponentVersionString();

	String getProductName();

	String getVendorName();
}
