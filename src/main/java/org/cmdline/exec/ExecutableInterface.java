package org.cmdline.exec;

/**
 * A program run with arguments.
 */
public interface ExecutableInterface
{
	public void exec(String[] args);
}
