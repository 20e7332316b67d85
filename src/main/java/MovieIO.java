import java.nio.file.Files;
import java.nio.file.Paths;

// Reads and writes movie files whole.
final class MovieIO
{
	// The flag is kept for its callers; every read here is a plain file read.
	public static byte[] readBytes(String path, boolean flag) throws Exception
	{
		return Files.readAllBytes(Paths.get(path));
	}
	
	public static void writeMovie(String folder, String name, byte[] data) throws Exception
	{
		Files.write(Paths.get(folder, name), data);
	}
}
