/*
 * Progress callbacks for a start with a total, value updates and a finish.
 */
package unnamed;

public interface ProgressListener {
	public void onStart(int total);
	public void onProgress(int value);
	public void onFinish();
}
