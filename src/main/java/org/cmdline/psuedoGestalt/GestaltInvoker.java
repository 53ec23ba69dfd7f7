package org.cmdline.psuedoGestalt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cmdline.common.Configuration;

/**
 * Runs a Runner's command and routes System.out, System.err and System.in:
 * each thread writes to / reads from the streams it is bound to (a Runner binds
 * itself to its command's streams, the threads it starts inherit them), all
 * other threads use the JVM's original streams.
 */
public class GestaltInvoker
{
	private static final PrintStream sysOut = Configuration.getSysOut();
	private static final PrintStream sysErr = System.err;
	private static final InputStream sysIn = System.in;

	private static final InheritableThreadLocal<Binding> binding = new InheritableThreadLocal<Binding>();

	private static final InputStream routeIn = new InputStream() {
		public int read() throws IOException {
			return(getIn().read());
		}

		/*
		 * At most one line a call, and nothing counted as available: a command
		 * reading System.in through a buffer gets the lines typed after it and
		 * leaves the following ones to the console, as on a terminal. A background
		 * command waits for the JVM's own stdin in short sleeps: kill's interrupt cannot
		 * end a read of it (a foreground one reads at once, to see the end of input).
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			InputStream in = getIn();
			int n = 0;
			int c = 0;
			try {
				while ((in == sysIn) && (Thread.currentThread() instanceof Runner r) && r.isAsync() && (in.available() == 0))
					Thread.sleep(50);
			}
			catch (InterruptedException iex) {
				return(-1);
			}
			while ((n < len) && (c != '\n') && ((c = in.read()) != -1))
				b[off + n++] = (byte)c;
			return(((n == 0) && (len > 0)) ? -1 : n);
		}

		public int available() {
			return(0);
		}

		public void close() {
			// the bound stream outlives the command that closes System.in
		}
	};

	static {
		System.setOut(new Route(true));
		System.setErr(new Route(false));
		System.setIn(routeIn);
	}

	/**
	 * Starts the runner; waits for it unless it is async.
	 */
	public void exec(Runner runner) {
		runner.start();
		if (! runner.isAsync()) {
			try {
				runner.join();
			}
			catch (InterruptedException iex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Calls the static main(String[]) of the runner's class (on the runner's thread).
	 */
	void main(Runner runner) {
		try {
			Method main = runner.getCommand().getMethod("main", String[].class);
			main.trySetAccessible();
			main.invoke(null, (Object)runner.getArgs());
		}
		catch (InvocationTargetException itex) {
			if (! (itex.getCause() instanceof ThreadDeath))
				itex.getCause().printStackTrace();
		}
		catch (ThreadDeath td) {
			// stopped by kill
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
		}
		finally {
			System.out.flush();
			System.err.flush();
		}
	}

	/**
	 * Binds the current thread (and the threads it starts from now on) to these
	 * streams; a null, or System.in/out/err themselves, keeps the stream the thread has.
	 */
	public static void bind(InputStream in, PrintStream out, PrintStream err) {
		binding.set(new Binding(((in != null) && (in != routeIn)) ? in : getIn(),
					((out != null) && ! (out instanceof Route)) ? out : getOut(),
					((err != null) && ! (err instanceof Route)) ? err : getErr()));
	}

	/**
	 * The stdin of the current thread.
	 */
	public static InputStream getIn() {
		Binding b = binding.get();
		return((b != null) ? b.in : sysIn);
	}

	/**
	 * The stdout of the current thread.
	 */
	public static PrintStream getOut() {
		Binding b = binding.get();
		return((b != null) ? b.out : sysOut);
	}

	/**
	 * The stderr of the current thread.
	 */
	public static PrintStream getErr() {
		Binding b = binding.get();
		return((b != null) ? b.err : sysErr);
	}

	/**
	 * The JVM's original stdin.
	 */
	public static InputStream getSysIn() {
		return(sysIn);
	}

	/**
	 * The JVM's original stderr.
	 */
	public static PrintStream getSysErr() {
		return(sysErr);
	}

	private static class Binding
	{
		final InputStream in;
		final PrintStream out;
		final PrintStream err;

		Binding(InputStream in, PrintStream out, PrintStream err) {
			this.in = in;
			this.out = out;
			this.err = err;
		}
	}

	/*
	 * System.out or System.err: each call goes to the current thread's stream
	 * (no lock of its own, so threads printing to different streams never wait for each other).
	 */
	private static class Route extends PrintStream
	{
		private final boolean out;

		Route(boolean out) {
			super(OutputStream.nullOutputStream());
			this.out = out;
		}

		private PrintStream target() {
			return(out ? getOut() : getErr());
		}

		public void write(int b) { target().write(b); }
		public void write(byte[] b, int off, int len) { target().write(b, off, len); }
		public void write(byte[] b) throws IOException { target().write(b); }
		public void flush() { target().flush(); }
		public void close() { target().flush(); }
		public boolean checkError() { return(target().checkError()); }
		public void print(boolean b) { target().print(b); }
		public void print(char c) { target().print(c); }
		public void print(int i) { target().print(i); }
		public void print(long l) { target().print(l); }
		public void print(float f) { target().print(f); }
		public void print(double d) { target().print(d); }
		public void print(char[] s) { target().print(s); }
		public void print(String s) { target().print(s); }
		public void print(Object obj) { target().print(obj); }
		public void println() { target().println(); }
		public void println(boolean x) { target().println(x); }
		public void println(char x) { target().println(x); }
		public void println(int x) { target().println(x); }
		public void println(long x) { target().println(x); }
		public void println(float x) { target().println(x); }
		public void println(double x) { target().println(x); }
		public void println(char[] x) { target().println(x); }
		public void println(String x) { target().println(x); }
		public void println(Object x) { target().println(x); }
		public PrintStream printf(String format, Object... args) { return(target().printf(format, args)); }
		public PrintStream printf(java.util.Locale l, String format, Object... args) { return(target().printf(l, format, args)); }
		public PrintStream format(String format, Object... args) { return(target().format(format, args)); }
		public PrintStream format(java.util.Locale l, String format, Object... args) { return(target().format(l, format, args)); }
		public PrintStream append(CharSequence csq) { return(target().append(csq)); }
		public PrintStream append(CharSequence csq, int start, int end) { return(target().append(csq, start, end)); }
		public PrintStream append(char c) { return(target().append(c)); }
	}
}
