package stubs.scripting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in helper for the Rexx and R script engines of stubs/: runs a script through an
 * outside interpreter program (regina, Rscript) as a process connected to the command's
 * stdin, stdout and stderr.
 *
 * stdin is handed on a line at a time when the program reads it, so that a program that reads
 * none does not take away the lines after its own, which the shell reads.
 */
public class ScriptProcess {
	/** the number of the read system call, by os.arch */
	private static final Map<String, String> READ = Map.of("amd64", "0", "aarch64", "63");

	/**
	 * @return a temporary file holding the script
	 */
	public static Path scriptFile(String script, String suffix) throws IOException {
		Path path = Files.createTempFile("script_", suffix);
		Files.writeString(path, script);
		return path;
	}

	/**
	 * Starts the program and copies its output until it ends.
	 *
	 * @return the program's exit code
	 */
	public static int run(ProcessBuilder pb) throws IOException, InterruptedException {
		final Process proc = pb.start();
		Thread err = new Thread(() -> copy(proc.getErrorStream(), System.err));
		Thread in = new Thread(() -> feed(System.in, proc));
		err.start();
		in.setDaemon(true);
		in.start();
		copy(proc.getInputStream(), System.out);
		err.join();
		return proc.waitFor();
	}

	private static void copy(InputStream in, PrintStream out) {
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException ioex) {
			// the program is gone
		}
	}

	/*
	 * Hands the program a line of stdin each time it waits reading its stdin (its end at the end):
	 * a program that reads none leaves the lines after its own to the shell.
	 */
	private static void feed(InputStream in, Process proc) {
		OutputStream to = proc.getOutputStream();
		try {
			while (proc.isAlive()) {
				if (readsStdin(proc.pid())) {
					int b;
					do {
						b = in.read();
						if (b >= 0) to.write(b);
					} while (b >= 0 && b != '\n');
					to.flush();
					if (b < 0) {
						to.close();
						return;
					}
				} else {
					Thread.sleep(20);
				}
			}
		} catch (IOException | InterruptedException ex) {
			// the program is gone
		}
	}

	/*
	 * Whether the program waits in a read of its stdin pipe (Linux: /proc/PID/syscall names the
	 * read and its file descriptor); where that cannot be told, true.
	 */
	private static boolean readsStdin(long pid) {
		String read = READ.get(System.getProperty("os.arch"));
		if (read == null || !Files.isReadable(Paths.get("/proc/self/syscall"))) return true;
		try {
			String[] call = Files.readString(Paths.get("/proc/" + pid + "/syscall")).split(" ");
			if (!call[0].equals(read)) return false;
			Path fd = Paths.get("/proc/" + pid + "/fd");
			return Files.readSymbolicLink(fd.resolve(Long.decode(call[1]).toString()))
					.equals(Files.readSymbolicLink(fd.resolve("0")));
		} catch (IOException | RuntimeException ex) {
			return false; // gone
		}
	}
}
