import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

// Small helpers for paths, placing windows, icons, layout and the help window.
final class UiUtils
{
	private static JFrame helpWindow;
	
	public static String resolvePath(String path)
	{
		return new File(path).getAbsolutePath();
	}
	
	public static void placeOver(Window window, Component component)
	{
		window.setLocationRelativeTo(component);
	}
	
	public static String version()
	{
		return "1.0";
	}
	
	public static ImageIcon scaledIcon(Image image, int width, int height)
	{
		double scale = Math.min((double)width / image.getWidth(null), (double)height / image.getHeight(null));
		return new ImageIcon(image.getScaledInstance(Math.max(1, (int)(image.getWidth(null) * scale)),
				Math.max(1, (int)(image.getHeight(null) * scale)), Image.SCALE_SMOOTH));
	}
	
	public static GridBagConstraints gridConstraints(int x, int y, int width, int height, int weightx, int weighty)
	{
		return new GridBagConstraints(x, y, width, height, weightx, weighty, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0);
	}
	
	// One help window is reused; no browser exists on the machines this runs on. The page is read
	// at once: a pane given the URL loads HTML in the background and can be laid out empty.
	public static void openHelp(String page)
	{
		try
		{
			if(helpWindow == null)
			{
				helpWindow = new JFrame(Messages.get("help"));
				helpWindow.setSize(420, 360);
			}
			URL url = UiUtils.class.getResource("/help/" + page);
			JEditorPane pane = new JEditorPane();
			pane.setContentType("text/html");
			InputStream in = url.openStream();
			pane.read(in, url);
			in.close();
			pane.setEditable(false);
			helpWindow.setContentPane(new JScrollPane(pane));
			helpWindow.validate();
			helpWindow.setVisible(true);
			helpWindow.toFront();
		}
		catch(Exception ex)
		{
			ErrorLogger.report(ex);
		}
	}
}
