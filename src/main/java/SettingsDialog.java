import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

// Shows the settings; OK puts the ones that changed into Settings, and the caller saves them.
final class SettingsDialog extends FormDialog
{
	private static final String[] keys = {"DX", "DY", "DefFPS", "AutoSave", "AskFPS", "ResetShapeNew", "Snap"};
	private final JComponent[] fields = new JComponent[keys.length];
	
	SettingsDialog()
	{
		super(Messages.get("D.settings"));
		for(int i = 0; i < keys.length; i++)
			fields[i] = i < 3 ? addField("S." + keys[i], Settings.getString(keys[i]))
					: addRow("S." + keys[i], new JCheckBox("", Settings.getBoolean(keys[i])));
		pack();
	}
	
	// The numbers are checked before any value is put.
	protected void accept() throws Exception
	{
		String[] values = new String[keys.length];
		for(int i = 0; i < keys.length; i++)
			values[i] = i < 3 ? String.valueOf(number((JTextField)fields[i])) : String.valueOf(((JCheckBox)fields[i]).isSelected());
		for(int i = 0; i < keys.length; i++)
			if(!values[i].equals(Settings.getString(keys[i])))
				Settings.put(keys[i], values[i]);
	}
}
