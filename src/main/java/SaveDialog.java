import java.io.File;

import javax.swing.JFileChooser;

// Chooses where to save a movie, starting at its folder and name.
final class SaveDialog extends ChooserDialog
{
	SaveDialog()
	{
		super(Messages.get("D.save"), JFileChooser.SAVE_DIALOG);
	}
	
	public void setMovie(Movie movie)
	{
		File folder = new File(movie.getPath() == null ? "." : movie.getPath());
		chooser.setCurrentDirectory(folder);
		chooser.setSelectedFile(new File(folder, movie.getName()));
		setVisible(true);
	}
	
	// The folder of the chosen file.
	public String getPath()
	{
		return chooser.getSelectedFile().getAbsoluteFile().getParent();
	}
	
	// The chosen file's name; Swing asks this too, before anything is chosen.
	public String getName()
	{
		File file = chooser == null ? null : chooser.getSelectedFile();
		return file == null ? super.getName() : file.getName();
	}
}
