/*
 * Empty class; its constructor only calls Object's constructor.
 */
package com.zalvara.servertoolkit;

public class Placeholder {

	public Placeholder() {
		super();
	}
}
