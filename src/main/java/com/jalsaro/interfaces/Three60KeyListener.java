/*
 * Single-method contract for reacting to the enter key, implemented by MyKeyListener.
 */
package com.jalsaro.interfaces;

public interface Three60KeyListener {
	
	public void findIsEnterKey();
	
}
