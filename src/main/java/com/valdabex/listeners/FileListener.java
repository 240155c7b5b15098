/*
 * Callbacks for a file operation: start, integer progress, error text, and the final result with a
 * path.
 */
package com.valdabex.listeners;

public interface FileListener {
	public void OnStart();

	public void OnProcess(int process);

	public void OnError(String error);

	public void OnSuccess(boolean result,String filePath);

}
