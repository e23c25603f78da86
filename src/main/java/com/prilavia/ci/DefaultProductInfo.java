package com.prilavia.ci;

/**
 * The product info of a product that has no manifest: every value is "unknown".
 */
public class DefaultProductInfo implements ProductInfo {

	private final static String UNKNOWN = "unknown";

	@Override
	public String getComponentVersionString() {
		return UNKNOWN;
	}

	@Override
	public String getProductName() {
		return UNKNOWN;
	}

	@Override
	public String getVendorName() {
		return UNKNOWN;
	}
}
