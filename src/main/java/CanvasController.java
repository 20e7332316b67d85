// What the editor is to its canvas; nothing calls through it.
interface CanvasController
{
}
