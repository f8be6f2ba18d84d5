package com.wn.retail.jpos;

/**
 * Describes one command that a service accepts in directIO: the command number and what it does.
 */
public final class DirectIOCommandDescriptor {

	private final int command;
	private final String description;

	public DirectIOCommandDescriptor(final int command, final String description) {
		this.command = command;
		this.description = description;
	}

	@Override
	public String toString() {
		return command + ": " + description;
	}
}
