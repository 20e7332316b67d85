import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

// Chooses a movie file to open.
final class OpenDialog extends ChooserDialog
{
	OpenDialog()
	{
		super(Messages.get("D.open"), JFileChooser.OPEN_DIALOG);
	}
	
	// The chosen file's movie, or null when it does not read, which is reported.
	public Movie getMovie()
	{
		File file = chooser.getSelectedFile();
		try
		{
			Movie movie = new Movie(MovieIO.readBytes(file.getPath(), false));
			movie.setPath(file.getParent());
			movie.setName(file.getName());
			return movie;
		}
		catch(Exception ex)
		{
			ErrorLogger.log(ex);
			JOptionPane.showMessageDialog(null, Messages.format("M.m.1", file.getPath()), getTitle(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}
