/*
 * Assembles a StateFiller chain: the first appended filler becomes the head that build returns,
 * and each later one is passed to the head's setNextHandler. build returns null when nothing was
 * appended.
 */
package com.landicorp.android.actsoul.statefiller;

public class FillerBuilder {

	private StateFiller filler;

	public FillerBuilder appendPropertyFiller() {
		append(new PropertyStateFiller());
		return this;
	}

	public FillerBuilder appendViewFiller() {
		append(new ViewStateFiller());
		return this;
	}

	public FillerBuilder appendTriggerFiller() {
		append(new TriggerFiller());
		return this;
	}

	public StateFiller build() {
		return filler;
	}

	private void append(StateFiller handler) {
		if (filler == null) {
			filler = handler;
		} else {
			filler.setNextHandler(handler);
		}
	}

	public boolean isEmpty() {
		return filler == null;
	}
}
