/*
 * Lookups fall back to the defaults resource for keys the user file lacks; a missing user file is
 * skipped silently, while errors in reading a stream are logged.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

// User values in settings.properties in the working folder, over the shipped defaults.
final class Settings
{
	private static final String fileName = "settings.properties";
	private static final Properties values = new Properties(load(new Properties(), Settings.class.getResourceAsStream("/defaults.properties")));
	
	static
	{
		try
		{
			load(values, new FileInputStream(fileName));
		}
		catch(Exception ex) { }
	}
	
	private static Properties load(Properties properties, InputStream in)
	{
		try
		{
			properties.load(in);
			in.close();
		}
		catch(Exception ex)
		{
			ErrorLogger.log(ex);
		}
		return properties;
	}
	
	public static String getString(String key)
	{
		return values.getProperty(key);
	}
	
	public static boolean getBoolean(String key)
	{
		// Only the exact text "true" counts; a missing key gives false.
		return "true".equals(values.getProperty(key));
	}
	
	public static void put(String key, String value)
	{
		values.setProperty(key, value);
	}
	
	public static void save() throws Exception
	{
		OutputStream out = new FileOutputStream(fileName);
		// Properties.store writes only this table's own entries, so defaults that were never put
		// are not copied into the file.
		values.store(out, null);
		out.close();
	}
}
