/*
 * Thread that, when started, calls NotesTab.runDeclineGrant with its tab and the note
 * NotesTab.getThreadNote gives for that tab.
 */
package unnamed;

public class DeclineGrantThread extends Thread
{
	private final NotesTab notesTab;
	
	public DeclineGrantThread(NotesTab notesTab, String name)
	{
		super(name);
		this.notesTab = notesTab;
	}

	public void run()
	{
		NotesTab.runDeclineGrant(notesTab, NotesTab.getThreadNote(notesTab));
	}
}
