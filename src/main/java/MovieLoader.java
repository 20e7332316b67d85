import java.awt.Frame;
import java.io.EOFException;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

// Checks a movie's bytes: a progress dialog shows while the movie reader reads them in the
// background. Bytes that do not read, or are of an unknown version, are rejected with the reason.
final class MovieLoader extends JDialog
{
	private boolean accepted;
	
	MovieLoader()
	{
		super((Frame)null, Messages.get("L.title"), true);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().add(bar);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
	}
	
	public void load(final byte[] bytes)
	{
		SwingWorker reader = new SwingWorker()
		{
			protected Object doInBackground() throws Exception
			{
				return new Movie(bytes);
			}
			
			protected void done()
			{
				dispose();
			}
		};
		reader.execute();
		setVisible(true);
		try
		{
			reader.get();
			accepted = true;
		}
		catch(Exception ex)
		{
			Throwable cause = ex instanceof ExecutionException ? ex.getCause() : ex;
			String why = cause instanceof EOFException ? Messages.get("L.cut") : cause.getMessage();
			JOptionPane.showMessageDialog(null, Messages.format("L.bad", why), Messages.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public boolean isAccepted()
	{
		return accepted;
	}
}
