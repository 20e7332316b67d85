import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// The desktop start: licence first, then the editor in its own frame.
final class Main
{
	public static void main(final String[] args) throws Exception
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					License.loadLicense();
					JFrame frame = new JFrame();
					new MainEditor(frame, frame).openFromPath(args.length > 0 ? args[0] : null);
				}
				catch(Exception ex)
				{
					ErrorLogger.report(ex);
				}
			}
		});
	}
}
