package org.cmdline.classes;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.util.TraceClassVisitor;

/**
 * A Java class file (dumpclass): read decodes the whole structure with ASM,
 * display prints it.
 */
public class ClassFile {
	private String text;

	/**
	 * Reads and decodes a class file; false when it is not one.
	 */
	public boolean read(InputStream in) {
		try {
			ClassReader reader=new ClassReader(in);
			if(reader.readInt(0)!=0xCAFEBABE) {
				return false;
			}
			StringWriter sw=new StringWriter();
			reader.accept(new TraceClassVisitor(new PrintWriter(sw)),0);
			text=sw.toString();
			return true;
		}catch(Exception ex) {
			return false;
		}
	}

	public void display(PrintStream out) {
		out.print(text);
		out.flush();
	}
}
