interface Constants
{
}
