// What a movie tells its editor: the selection or colour changed, or the time moved.
interface MovieListener
{
	void refreshColorSliders();
	
	void refreshTimeSlider();
}
