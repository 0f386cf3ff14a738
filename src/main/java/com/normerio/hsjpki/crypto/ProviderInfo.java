/*
 * Describes a provider by name, version and description, all fixed at construction, while the
 * inherited Properties table holds any other entries a subclass adds.
 */
package com.normerio.hsjpki.crypto;

import java.util.Properties;

public abstract class ProviderInfo extends Properties
{
	private String name;

	/** 버전 번호 */
	private double version;

	private String description;

	protected ProviderInfo(String name, double version, String description)
	{
		this.name = name;
		this.version = version;
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}

	public double getVersion()
	{
		return version;
	}

	public String toString()
	{
		// For example, name "P", version 1.0 and description "d" give "P, 1.0, d".
		return name + ", " + version + ", " + description;
	}
}
