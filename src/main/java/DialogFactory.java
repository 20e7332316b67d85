// Makes the editor's dialogs; the ones still to come throw until their issue fills them.
final class DialogFactory
{
	public static MovieLoader loader()
	{
		return new MovieLoader();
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
		return new FpsDialog();
	}
	
	public static TrimDialog trimDialog()
	{
		return new TrimDialog();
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
