/*
 * Single-method contract that lets callers ask an adapter for getRealCount.
 */
package com.calledor.mentaldoctor.util.loop;

public interface LoopingPagerAdapter {
	public int getRealCount();
}
