package unnamed;

/**
 * Asks the user what to do when the servers cannot be reached: 0 to try again, 1 to quit.
 */
public class DialogResult
{
	public static int getResult()
	{
		return Dialogs.showYesNo(null, UiStrings.wizardManagerUnableToCommunicateBody2, UiStrings.wizardManagerUnableToCommunicateTitle, 0);
	}
}
