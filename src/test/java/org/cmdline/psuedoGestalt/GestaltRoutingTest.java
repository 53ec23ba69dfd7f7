package org.cmdline.psuedoGestalt;

import static org.cmdline.ShellRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.junit.jupiter.api.Test;

/**
 * The routing of System.out per command.
 */
public class GestaltRoutingTest
{
	@Test
	void outputStaysWithItsCommand() throws Exception {
		// the command runs on its Runner even when the caller waits; a thread it starts prints to its out
		String[] lines = run(RoutingSpawn.class.getName() + " one 3").split("\n", 2);
		// The first line is the name of the thread main ran on; the rest is what the spawned
		// thread printed.
		assertTrue(lines[0].startsWith("Runner - ["), lines[0]);
		assertEquals("one\none\none", lines[1]);

		// System.out handed on as a command's out is the caller's own out
		ArrayCmdOut callerOut = new ArrayCmdOut();
		// callerOut is bound for this thread only, and the process stdout is bound back even if
		// command throws.
		GestaltInvoker.bind(null, callerOut, null);
		try {
			// System.out handed on here must reach callerOut, not the real stdout.
			new CommandShell().command("echo via", true, System.out, System.err);
		} finally {
			GestaltInvoker.bind(null, org.cmdline.common.Configuration.getSysOut(), null);
		}
		assertEquals(List.of("via"), callerOut.getOutput());

		// two commands at once
		String[] outs = new String[2];
		Thread[] callers = new Thread[2];
		// Two callers with 300 yielding prints each, so their output overlaps in time; each must
		// still hold only its own word.
		for (int i = 0; i < 2; i++) {
			final int n = i;
			callers[i] = new Thread(() -> {
				try {
					outs[n] = run(RoutingSpawn.class.getName() + " w" + n + " 300");
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			});
			callers[i].start();
		}
		for (int i = 0; i < 2; i++) {
			callers[i].join(30000);
			assertEquals(String.join("\n", Collections.nCopies(300, "w" + i)), outs[i].split("\n", 2)[1]);
		}
	}
}

/** A command that prints its thread's name, then args[0] args[1] times from a thread it starts. */
class RoutingSpawn
{
	public static void main(String[] args) throws Exception {
		System.out.println(Thread.currentThread().getName());
		Thread t = new Thread(() -> {
			for (int i = 0; i < Integer.parseInt(args[1]); i++) {
				System.out.println(args[0]);
				// Lets the other command's thread print in between.
				Thread.yield();
			}
		});
		t.start();
		t.join();
	}
}
