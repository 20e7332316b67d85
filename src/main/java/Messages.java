/*
 * Loads messages.properties from the classpath root once, on first use of the class; a failure is
 * logged rather than thrown, and get returns null for any key not loaded.
 */
import java.text.MessageFormat;
import java.util.Properties;

// The program's texts, from the resource messages.properties.
final class Messages
{
	private static final Properties texts = new Properties();
	
	static
	{
		try
		{
			texts.load(Messages.class.getResourceAsStream("/messages.properties"));
		}
		catch(Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}
	
	public static String get(String key)
	{
		return texts.getProperty(key);
	}
	
	public static String format(String key, Object... args)
	{
		return MessageFormat.format(get(key), args);
	}
}
