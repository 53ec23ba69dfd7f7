package org.cmdline.cmdIO;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.cmdIO.impl.ConsoleImpl;
import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.Runner;
import org.cmdline.widgets.impl.StyledInterface;

import us.ixtaro.quartz.QuartzStyler;

/**
 * The Swing console: the ConsoleImpl loop in a window. Output goes, a line at
 * a time, into a styled document, styled by the running command when it is a
 * StyledInterface; each line typed into the input field is what getIn() reads.
 */
public class CmdJConsole extends ConsoleImpl
{
	private final StyleContext styles = new StyleContext();
	private final DefaultStyledDocument doc = new DefaultStyledDocument(styles);
	private final JTextPane pane = new JTextPane(doc);
	private final JTextField field = new JTextField();
	private final Input in = new Input();
	private final PrintStream out = new PrintStream(new Output(true, false), true);
	private final PrintStream err = new PrintStream(new Output(false, false), true);
	private final PrintStream sched = new PrintStream(new Output(false, true), true);
	private JFrame frame = null;

	public CmdJConsole(String name)
	{
		super(name);
		Style mono = styles.addStyle("mono", null);
		StyleConstants.setFontFamily(mono, "Monospaced");
		pane.setEditable(false);
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String line = field.getText() + "\n";
				field.setText("");
				insert(line);
				in.add(line.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/**
	 * Shows the window, makes the console's stream the one scheduled
	 * commands print to, and starts the loop.
	 */
	public void activate()
	{
		if (frame == null) {
			frame = new JFrame(name);
			frame.getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
			frame.getContentPane().add(field, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// closing the window ends the console's input
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					in.add(null);
				}
			});
			frame.setSize(800, 600);
		}
		frame.setVisible(true);
		field.requestFocusInWindow();
		Configuration.setSchedOut(sched);
		super.activate();
	}

	public void deactivate()
	{
		super.deactivate();
		if (frame != null)
			frame.setVisible(false);
	}

	/**
	 * The lines typed into the console.
	 */
	public InputStream getIn()
	{
		return(in);
	}

	protected PrintStream getOut()
	{
		return(out);
	}

	protected PrintStream getErr()
	{
		return(err);
	}

	/* appends text to the document (on the event thread); returns where it starts */
	private int insert(String text)
	{
		int start = doc.getLength();
		try {
			doc.insertString(start, text, null);
		}
		catch (BadLocationException blex) {
		}
		pane.setCaretPosition(doc.getLength());
		return(start);
	}

	/*
	 * The console's output: bytes are kept until a line end (or a flush) and
	 * the text then goes into the document on the event thread, styled by the
	 * writing command (styled), or by QuartzStyler (scheduled output).
	 */
	class Output extends OutputStream
	{
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();
		private final boolean styled;
		private final boolean scheduled;
		private Thread writer = null;
		private StyledInterface styler = null;

		Output(boolean styled, boolean scheduled)
		{
			this.styled = styled;
			this.scheduled = scheduled;
		}

		public synchronized void write(int b)
		{
			line.write(b);
			if (b == '\n')
				flush();
		}

		public synchronized void flush()
		{
			if (line.size() == 0)
				return;

			final String text = line.toString(StandardCharsets.UTF_8);
			final StyledInterface si = styled ? styler() : null;

			line.reset();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int start = insert(text);

					if (scheduled)
						QuartzStyler.style(text, doc, start);
					else if ((si != null) && ! si.style(text, doc, start) && (si.getStyleName() != null)) {
						Style style = styles.getStyle(si.getStyleName());
						if (style != null)
							doc.setCharacterAttributes(start, text.length(), style, false);
					}
				}
			});
		}

		/* the styler of the writing command: one instance for each run of a StyledInterface command */
		private StyledInterface styler()
		{
			Thread t = Thread.currentThread();

			if (t != writer) {
				writer = t;
				styler = null;
				if (t instanceof Runner) {
					Class<?> cls = ((Runner)t).getCommand();
					if (StyledInterface.class.isAssignableFrom(cls)) try {
						styler = (StyledInterface)cls.getDeclaredConstructor().newInstance();
					}
					catch (Exception ex) {
					}
				}
			}
			return(styler);
		}
	}

	/*
	 * The console's input: the typed lines, in order; a read waits for them
	 * and gives no more than has been typed. A null line ends the input.
	 */
	class Input extends InputStream
	{
		private final ByteArrayOutputStream typed = new ByteArrayOutputStream();
		private byte[] buf = new byte[0];
		private int pos = 0;
		private boolean ended = false;

		synchronized void add(byte[] bytes)
		{
			if (bytes == null)
				ended = true;
			else
				typed.write(bytes, 0, bytes.length);
			notifyAll();
		}

		public synchronized int read()
		{
			byte[] b = new byte[1];
			return((read(b, 0, 1) == -1) ? -1 : (b[0] & 0xff));
		}

		public synchronized int read(byte[] b, int off, int len)
		{
			while (pos == buf.length) {
				if (typed.size() != 0) {
					buf = typed.toByteArray();
					pos = 0;
					typed.reset();
				}
				else if (ended)
					return(-1);
				else try {
					wait();
				}
				catch (InterruptedException iex) {
					Thread.currentThread().interrupt();
					return(-1);
				}
			}
			len = Math.min(len, buf.length - pos);
			System.arraycopy(buf, pos, b, off, len);
			pos += len;
			return(len);
		}

		public synchronized int available()
		{
			return(buf.length - pos + typed.size());
		}
	}
}
