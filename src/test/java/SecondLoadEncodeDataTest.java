/*
 * Loads SecondLoadEncodeData in its own class loader, whose resource streams return at most 100
 * bytes a read, and checks that LoadToByteArray still gives /data/gm byte for byte as on disk.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SecondLoadEncodeDataTest {
	/** Job 1: a pack is read whole from a stream that hands over fewer bytes a call than asked, as a jar's may. */
	@Test
	public void packsAreReadWholeFromAStreamThatReadsInPieces() throws Exception {
		URL classes = SecondLoadEncodeData.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent stops delegation, so the class comes from this loader and its resource
		// lookups reach the override below.
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, null) {
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		Object encode = loader.loadClass("SecondLoadEncodeData").newInstance();
		Object gm = encode.getClass().getMethod("LoadToByteArray", String.class).invoke(encode, "/data/gm");
		assertArrayEquals(Files.readAllBytes(Paths.get(new URL(classes, "data/gm").toURI())), (byte[]) gm);
	}
}
