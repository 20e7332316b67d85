// Feature gates: licensed features (1 is saving) need a licence.
final class Flags
{
	public static boolean isAllowed(int flag)
	{
		return License.isLicensed();
	}
	
	// The embedded mode, where a host owns the window; the desktop start never runs in it.
	public static boolean isFull()
	{
		return false;
	}
}
