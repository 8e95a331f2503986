package unnamed;

public class DeclineGrantThread extends Thread
{
	private final LoginDialog outer;
	
	public DeclineGrantThread(LoginDialog outer, String name)
	{
		super(name);
		this.outer = outer;
	}

	public void run()
	{
		// The note is fetched when the thread runs, not when it is created.
		LoginDialog.runDeclineGrant(outer, LoginDialog.getThreadNote(outer));
	}
}
