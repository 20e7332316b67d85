interface CanvasController
{
}
