// Makes the editor's dialogs, a new one each time.
final class DialogFactory
{
	/**
	 * Every factory method here returns a newly constructed object, so values typed into one
	 * dialog do not carry over to the next request.
	 */
	public static MovieLoader loader()
	{
		return new MovieLoader();
	}
	
	public static NewDialog newDialog()
	{
		return new NewDialog();
	}
	
	public static OpenDialog openDialog()
	{
		return new OpenDialog();
	}
	
	public static SaveDialog saveDialog()
	{
		return new SaveDialog();
	}
	
	public static SettingsDialog settingsDialog()
	{
		return new SettingsDialog();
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
		return new ShapeDialog();
	}
	
	/**
	 * The factory keeps no reference, so callers read the outcome from the returned dialog itself.
	 */
	public static PermissionDialog permission()
	{
		return new PermissionDialog();
	}
}
