import javax.swing.ImageIcon;

// Images under the resource folder images/: <key>.png and its _r (rollover), _d (disabled),
// _p (pressed) and _c (cursor) variants.
final class IconLoader
{
	private static ImageIcon load(String name)
	{
		return new ImageIcon(IconLoader.class.getResource("/images/" + name + ".png"));
	}
	
	public static ImageIcon loadIcon(String key)
	{
		return load(key);
	}
	
	public static ImageIcon loadRollover(String key)
	{
		return load(key + "_r");
	}
	
	public static ImageIcon loadDisabled(String key)
	{
		return load(key + "_d");
	}
	
	public static ImageIcon loadPressed(String key)
	{
		return load(key + "_p");
	}
	
	public static ImageIcon loadCursor(String key)
	{
		return load(key + "_c");
	}
}
