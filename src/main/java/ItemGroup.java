// Placeholder until the model issue fills it.
final class ItemGroup extends MovieItem
{
}
