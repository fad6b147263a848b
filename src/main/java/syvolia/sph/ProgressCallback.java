/*
 * Receives progress range, value and message updates, a completion signal, and answers whether
 * cancelling was requested.
 */
package syvolia.sph;

public interface ProgressCallback {

	public void setMinValue(int minValue);

	public void setMaxValue(int maxValue);

	public void setValue(int value);

	public void setMessage(String message);

	public void taskCompleted();

	public boolean isRequestCancel();

}
