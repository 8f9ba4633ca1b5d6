package com.adaptiveMQ2.message;

/**
 * Stand-in for the CEDA client's destination: its name is the topic.
 */
public class BaseDestination {

	private String name;

	public BaseDestination(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
