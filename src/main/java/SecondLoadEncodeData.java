/*
 * Reads a whole resource into an exactly sized byte array. The first pass counts bytes through a 1
 * KB buffer, then the resource is reopened and read fully into the array. On an IO error the
 * message is printed, and either null or a partly filled array is returned.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SecondLoadEncodeData {
	public byte[] LoadToByteArray(String filename) {
		byte Buffer[] = new byte[1024];
		byte Value[] = null;
		int filSize = 0;
		int filRead = 0;
		try {
			InputStream fil = getClass().getResourceAsStream(filename);

			do {
				filRead = fil.read(Buffer);
				if (filRead > 0)
					filSize += filRead;
			} while (filRead > 0);
			fil.close();
			Value = new byte[filSize];
			fil = getClass().getResourceAsStream(filename);
			new DataInputStream(fil).readFully(Value);
			fil.close();
		} catch (IOException ioe) {
			System.out.println("Error Nofile" + filename + ioe.getMessage());
		}
		return Value;
	}
}
