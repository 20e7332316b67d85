// Placeholder until the file issue fills it.
final class MovieIO
{
	public static byte[] readBytes(String path, boolean flag) throws Exception
	{
		throw new UnsupportedOperationException();
	}
	
	public static void writeMovie(String folder, String name, byte[] data) throws Exception
	{
		throw new UnsupportedOperationException();
	}
}
