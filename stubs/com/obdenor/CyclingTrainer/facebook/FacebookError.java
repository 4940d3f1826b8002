// Stand-in for the bundled Facebook SDK FacebookError: an error answered by the Facebook service.
package com.obdenor.CyclingTrainer.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) { super(message); }
}
