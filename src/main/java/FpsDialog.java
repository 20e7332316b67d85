import javax.swing.JTextField;

// Asks the frames per second of a recording.
final class FpsDialog extends FormDialog
{
	private final JTextField fps = addField("D.fps", Settings.getString("DefFPS"));
	private double delay;
	
	FpsDialog()
	{
		super(Messages.get("D.record"));
		pack();
	}
	
	protected void accept() throws Exception
	{
		delay = 1000.0 / number(fps);
	}
	
	// The delay of one frame in milliseconds.
	public double getFps()
	{
		return delay;
	}
}
