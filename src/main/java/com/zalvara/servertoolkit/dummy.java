/*
 * Holds only a package-private static notice string and has no behaviour.
 */
package com.zalvara.servertoolkit;

public class dummy {
	final static String copyright = 
		"Copyright (C) vendor.example. All right reserved."
		 	+" Owner:Doe,John <owner@vendor.example>";	
}
