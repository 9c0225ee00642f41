import static org.junit.Assert.assertArrayEquals;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SecondLoadEncodeDataTest {
	private static byte[] bytes(String name) throws Exception {
		return Files.readAllBytes(Paths.get(SecondLoadEncodeDataTest.class.getResource(name).toURI()));
	}

	/** Job 1: a pack is read whole from a stream that hands over fewer bytes a call than asked, as a jar's may. */
	@Test
	public void packsAreReadWholeFromAStreamThatReadsInPieces() throws Exception {
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("SecondLoadEncodeData")) return super.loadClass(name, resolve);
				try {
					byte[] code = bytes("/SecondLoadEncodeData.class");
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(getParent().getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		Object encode = loader.loadClass("SecondLoadEncodeData").newInstance();
		Object gm = encode.getClass().getMethod("LoadToByteArray", String.class).invoke(encode, "/data/gm");
		assertArrayEquals(bytes("/data/gm"), (byte[]) gm);
	}
}
