/*
 * Holds two related values fixed at construction; there are no setters, and either value may be
 * null.
 */
package com.landicorp.android.actsoul.util;

/**
 * 键值对，保存两个相关联的对象
 */
public class KVPair<F, S> {
	private F first;
	private S second;

	public KVPair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
