package com.minevo;

public class dummy {
	/**
	 * Fixed notice string. The class has no fields or methods beyond it.
	 */
	static final String COPYRIGHT = "Copyright (C) northwind.example. All right reserved. Owner:Doe,John <john.doe@northwind.example>";
}
