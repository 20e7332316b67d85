import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

// Errors go to error.log in the working folder; reported ones are shown as well.
final class ErrorLogger
{
	public static void log(Throwable error)
	{
		try
		{
			PrintWriter out = new PrintWriter(new FileWriter("error.log", true));
			error.printStackTrace(out);
			out.close();
		}
		catch(Exception ex) { }
	}
	
	public static void report(Throwable error)
	{
		log(error);
		JOptionPane.showMessageDialog(null, String.valueOf(error.getMessage()), Messages.get("error"), JOptionPane.ERROR_MESSAGE);
	}
}
