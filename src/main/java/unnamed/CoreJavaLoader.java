package unnamed;

public class CoreJavaLoader {
	// Loads the native corejava library when the class is initialized.
	static {
		System.loadLibrary("corejava");
	}
	
	/**
	 * Has no body. Calling it only forces class initialization, so the library is loaded once.
	 */
	public static void initialize() {}
}
