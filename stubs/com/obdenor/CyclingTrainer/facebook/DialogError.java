// Stand-in for the bundled Facebook SDK DialogError: an error raised by a Facebook dialog.
package com.obdenor.CyclingTrainer.facebook;

public class DialogError extends Throwable {
	public DialogError(String message) { super(message); }
}
