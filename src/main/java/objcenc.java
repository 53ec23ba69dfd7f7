/*
 * Prints the Objective-C type encoding of the type named in the first argument by writing a small
 * source file that applies @encode to it, compiling that file with gcc and running the result. The
 * source file is removed at JVM exit, and the compiled program and its directory are deleted after
 * the run.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.cmdline.exec.ExecutableInterface;
import org.cmdline.exec.RuntimeExecutable;

/**
 * Object-C method encoding utility.
 */
public class objcenc
{
  public static void main(String args[]) {

	File      sourcef = null;
	String ls = System.getProperty("line.separator");

	try {
		sourcef = File.createTempFile("source", ".m");
		sourcef.deleteOnExit();
 	}
	catch(IOException ioex) {
		ioex.printStackTrace();
		return;
	}

	StringBuffer source = new StringBuffer();
	source.append("#import <stdio.h>");
	source.append(ls);
	source.append("#import <objc/objc.h>");
	source.append(ls).append(ls);
	source.append("main() {").append(ls);
	// The argument is spliced verbatim into the source, so args[0] must be present and must be a
	// valid type expression.
	source.append("\tchar *buf = @encode(").append(args[0]).append(");");
	source.append(ls);
	source.append("\tprintf(\"%s\\n\",buf);");
	source.append(ls);
	source.append("}");

	try { 
		FileWriter writer  = new FileWriter(sourcef);
		writer.write(source.toString(), 0, source.length());
		writer.flush();
		writer.close();

		// a folder of its own, that no one else can write, for the compiled program
		File tmpdir = Files.createTempDirectory("objcenc").toFile();
		String executable = tmpdir + File.separator + "encoding";

		ExecutableInterface program = new RuntimeExecutable("gcc");
		program.exec(new String[] { "-o", executable.toString(), sourcef.getPath() } );

		// Runs the freshly built binary with no arguments; its printf output is the encoding.
		program = new RuntimeExecutable(executable.toString());
		program.exec(new String[] { });

		new File(executable.toString()).delete();
		tmpdir.delete();
	}
	catch(IOException ioex) {
		ioex.printStackTrace();
	}
  }
}
