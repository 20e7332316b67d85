/*
 * Both fields start from the DX and DY settings; OK builds the movie from their numbers, and
 * getMovie returns null until an OK succeeds.
 */
import javax.swing.JTextField;

// Asks the size of a new movie.
final class NewDialog extends FormDialog
{
	private final JTextField width = addField("D.width", Settings.getString("DX"));
	private final JTextField height = addField("D.height", Settings.getString("DY"));
	private Movie movie;
	
	NewDialog()
	{
		super(Messages.get("D.new"));
		pack();
	}
	
	protected void accept() throws Exception
	{
		movie = new Movie(number(width), number(height));
	}
	
	public Movie getMovie()
	{
		return movie;
	}
}
