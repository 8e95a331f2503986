package unnamed;

public class DeclineGrantThread extends Thread
{
	private final NotesTab outer;
	
	public DeclineGrantThread(NotesTab outer, String name)
	{
		super(name);
		this.outer = outer;
	}

	public void run()
	{
		// The note is fetched when the thread runs, not when it is created.
		NotesTab.runDeclineGrant(outer, NotesTab.getThreadNote(outer));
	}
}
