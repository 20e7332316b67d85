// Placeholder until the dialog issues fill it.
final class DialogFactory
{
	public static MovieLoader loader()
	{
		throw new UnsupportedOperationException();
	}
	
	public static NewDialog newDialog()
	{
		throw new UnsupportedOperationException();
	}
	
	public static OpenDialog openDialog()
	{
		throw new UnsupportedOperationException();
	}
	
	public static SaveDialog saveDialog()
	{
		throw new UnsupportedOperationException();
	}
	
	public static SettingsDialog settingsDialog()
	{
		throw new UnsupportedOperationException();
	}
	
	public static FpsDialog fpsDialog()
	{
		throw new UnsupportedOperationException();
	}
	
	public static TrimDialog trimDialog()
	{
		throw new UnsupportedOperationException();
	}
	
	public static ShapeDialog shapeDialog()
	{
		throw new UnsupportedOperationException();
	}
	
	public static PermissionDialog permission()
	{
		throw new UnsupportedOperationException();
	}
}
