// Placeholder until the time issue fills it.
final class SessionRecord
{
	SessionRecord(Movie movie, boolean loop)
	{
		throw new UnsupportedOperationException();
	}
	
	public void resume()
	{
		throw new UnsupportedOperationException();
	}
	
	public void pause()
	{
		throw new UnsupportedOperationException();
	}
}
