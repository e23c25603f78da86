/*
 * Checks loadProductInfo by title. A title whose manifest the test classpath supplies gives its
 * name and vendor, with "unknown" for the absent version. An unmatched title gives the same
 * "unknown" values as DefaultProductInfo.
 */
package com.prilavia.ci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ManifestProductInfoTest {

	@Test
	void findsAPrilaviaManifestByTitleWithDefaultsForWhatIsMissing() {
		final ProductInfo info = ManifestProductInfo.loadProductInfo("test-product");
		assertEquals("test-product", info.getProductName());
		assertEquals("Prilavia Research & Consulting, LLC", info.getVendorName());
		assertEquals("unknown", info.getComponentVersionString());
	}

	@Test
	void anUnknownTitleGivesTheDefaults() {
		final ProductInfo info = ManifestProductInfo.loadProductInfo("no-such-product");
		assertEquals("unknown", info.getProductName());
		assertEquals("unknown", info.getVendorName());
	}
}
