// Shared constants of the licence and editor classes; neither reads one through it yet.
interface Constants
{
}
