import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

// Asks whether to cut the movie's start, up to now, or its end, after now.
final class TrimDialog extends FormDialog
{
	private final JRadioButton start = (JRadioButton)addRow("D.trimStart", new JRadioButton("", true));
	
	TrimDialog()
	{
		super(Messages.get("D.trim"));
		ButtonGroup group = new ButtonGroup();
		group.add(start);
		group.add((JRadioButton)addRow("D.trimEnd", new JRadioButton()));
		pack();
	}
	
	public boolean isTrimStart()
	{
		return start.isSelected();
	}
}
