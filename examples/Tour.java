/*
 * Runs a console walk-through that prints each result in turn. First it prints product info for a
 * known and an unknown title, and one package setting. It then copies the ISO-8859-1 bytes of the
 * text argument into native memory and reads them back through one deserializer into a
 * QuarkString, an XString and a byte array. Next it shows QuarkString ownership counting and pool
 * reuse, a few RawUUIDs and an XString. Last it prints the buffer memory figure.
 */
import com.prilavia.ci.ManifestProductInfo;
import com.prilavia.ci.ProductInfo;
import com.prilavia.config.Config;
import com.prilavia.io.IOBuffer;
import com.prilavia.io.IOBufferStats;
import com.prilavia.io.IOConfig;
import com.prilavia.lang.XString;
import com.prilavia.quark.QuarkString;
import com.prilavia.quark.QuarkStringDeserializer;
import com.prilavia.raw.RawDataFactory;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A short tour of the library: java -cp target/proofs-and-algorithms-1.0.jar examples/Tour.java [text]
 */
public class Tour {

	public static void main(String[] args) throws InterruptedException {
		for (String title : new String[] { "proofs-and-algorithms", "no-such-product" }) {
			ProductInfo info = ManifestProductInfo.loadProductInfo(title);
			System.out.println("product " + title + ": " + info.getProductName() + " " + info.getComponentVersionString() + " by " + info.getVendorName());
		}
		// IOConfig keys leave out the "nv.io." prefix, as IOBufferTest's snapshot test shows, so
		// this reads the nv.io.greeting system property.
		System.out.println("nv.io.greeting: " + IOConfig.getConfig().getValue("greeting"));

		// serialize the text into native memory, then read it back three ways
		byte[] text = (args.length > 0 ? args[0] : "hello").getBytes(StandardCharsets.ISO_8859_1);
		// The buffer is sized exactly to the text, so the put below never grows it and the address
		// taken afterwards stays valid.
		IOBuffer buffer = IOBuffer.create(text.length);
		buffer.putFrom(0, text, 0, text.length);
		QuarkStringDeserializer deserializer = QuarkStringDeserializer.create().init(buffer.getAddress(), 0, text.length);
		QuarkString quark = QuarkString.create();
		deserializer.getTo(quark);
		// Mutable and non-native, with room for the text, so the deserializer can set its value.
		XString xstring = XString.create(text.length, true, false);
		deserializer.getTo(xstring);
		// The array is sized from the deserializer itself; for "hello" that is 5.
		byte[] bytes = new byte[deserializer.serializedLength()];
		deserializer.getTo(bytes, 0);
		System.out.println("QuarkString: " + quark + ", XString: " + xstring + ", bytes: " + new String(bytes, StandardCharsets.ISO_8859_1));

		// the last dispose returns the string to its pool, and the next create hands it back
		quark.acquire();
		// Create gave a count of 1, so this prints 2, and the two disposes below bring it back to
		// 0.
		System.out.println("ownership after acquire: " + quark.getOwnershipCount());
		quark.dispose();
		quark.dispose();
		System.out.println("next QuarkString is the same object: " + (QuarkString.create() == quark));

		// These are a random immutable RawUUID, a random mutable one, and an immutable one
		// wrapping the fixed UUID.
		System.out.println("RawUUIDs: " + RawDataFactory.createRawUUID() + " " + RawDataFactory.createRawUUID(true) + " "
				+ RawDataFactory.createRawUUID(UUID.fromString("00000000-0000-0000-0000-000000000001")));
		// It is immutable, so only the first initialize below is accepted.
		XString raw = new RawDataFactory().createXString(8, false, false);
		raw.initialize("raw text");
		System.out.println("XString from RawDataFactory: " + raw);

		System.out.println("IO buffer memory used: " + IOBufferStats.getInstance().getMemoryBytesUsed() + " bytes");
		int interval = Config.getValue("nv.io.bufferstats.interval", 0);
		if (interval > 0) {
			// This keeps the JVM alive one interval plus half a second, for example 1 gives 1500
			// ms, so a report tied to that interval can print before exit.
			Thread.sleep(interval * 1000L + 500);
		}
	}
}
