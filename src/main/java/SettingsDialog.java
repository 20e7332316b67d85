import javax.swing.JDialog;

// Placeholder until the dialog issue fills it.
final class SettingsDialog extends JDialog
{
	public boolean isOk()
	{
		throw new UnsupportedOperationException();
	}
}
