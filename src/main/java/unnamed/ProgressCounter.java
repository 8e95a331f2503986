/*
 * Adds a base offset to progress values from an inner task and forwards the sum to an optional
 * outer listener; reset moves the base between stages.
 */
package unnamed;

public class ProgressCounter implements ProgressListener {
	public int base;
	public ProgressListener listener;
	public int value;
	
	public ProgressCounter(ProgressListener listener) {
		value = 0;
		this.listener = listener;
	}
	
	public void reset(int base) {
		this.base = base;
		this.value = base;
	}
	
	/**
	 * onStart and onFinish are not forwarded to the outer listener.
	 */
	public void onStart(int maxValue) {
	}

	public void onProgress(int value) {
		// listener only gets base + value
		this.value = base + value;
		if (listener != null) {
			listener.onProgress(this.value);
		}
	}

	public void onFinish() {
	}
	
	public int getValue() {
		return value;
	}
}
