/*
 * Builds a zip entry named META-INF/DIRECTIVE.DF whose content is a java.util.Properties table
 * stored as text. Every constructor seeds the table with chain=0, fills the header fields and
 * calls setSize, which serializes the table and passes the bytes to the inherited setImage.
 * getState serializes the table again into a ZipIOOutStream. The setters only change the table, so
 * the header image keeps the content of the last setSize call; removeName is the mutator that
 * refreshes it.
 */
package org.lanrimex.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.Deflater;

/** 
 * All relevant directives to recompress jar file
 *
 */

public class Directive extends ZipFileHeader {
	
	public static final String DIRECTIVE = "META-INF/DIRECTIVE.DF";
	/**
	 * Keys used here are chain, signer, cert, signature.file and out.file, each with a String
	 * value.
	 */
	Properties props = new Properties();
	boolean complete=false;
	
	public Directive() {
		super();
		props.put("chain","0");
		filename = DIRECTIVE;
    	filenameLength = (short)filename.length();
    	extractVersion = 0x1400;
    	compressionMethod = 0x0800;
    	generalPurposeBitFlag = 0x0800;
		try {
			// An IOException from serializing is printed and swallowed, so the object is still
			// built.
			setSize();
		}
		catch  (IOException ioex) {
			ioex.printStackTrace(); 
		}
		
	}
	
	public Directive(String signer) {
		// this() has already run setSize, so the signer added below is not in the header image
		// until setSize runs again.
		this();
		props.put("signer",signer);
	}
	
	public Directive(String signer, String cert) {
		this();
		props.put("signer",signer);
		props.put("cert",cert);
	}

	public Directive(String signer, String cert,String signature) {
		this();
		props.put("signer",signer);
		props.put("cert",cert);
		props.put("signature.file",signature);
	}

	public Directive(String signer, String cert,String signature,String outfile) {
		this();
		props.put("signer",signer);
		props.put("cert",cert);
		props.put("signature.file",signature);
		props.put("out.file",outfile);
	}

	
	public void setSigner(String signer) {
		props.put("signer",signer);
	}
	
	public String getSigner() {
		return (String)props.get("signer");
	}
	
	public void setCert(String cert) {
		props.put("cert",cert);
	}
	
	public String getCert() {
		return (String)props.get("cert");
	}
	
	public void setSignature(String signature) {
		props.put("signature.file",signature);
	}
	
	public String getSignature() {
		return (String)props.get("signature.file");
	}
	
	public void setOut(String outfile) {
		props.put("out.file",outfile);
	}
	
	
	void setSize() throws IOException {
		byte [] uImage = getUImage();
		// Both sizes start as the stored text length, which includes the comment line and the
		// timestamp line that Properties.store writes.
		compressedSize = uncompressedSize = uImage.length;
		setImage(uImage, Deflater.DEFAULT_COMPRESSION);
	}
	
	public byte [] getUImage() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		props.store(bos,"TRZipFile (1.1) Directive file");
		return bos.toByteArray();
	}
	
	ZipIOOutStream getState () throws IOException {
		byte [] uImage = getUImage();
		ZipIOOutStream zstate = new ZipIOOutStream(DIRECTIVE);
		zstate.write(uImage,0,uImage.length);
		return zstate;
	}
	
	public Enumeration<Object> entries () {
		// Returns the property values, not the keys.
		return props.elements();
	}

	public void removeName(String name) throws IOException {
		props.remove(name);
		setSize();
	}

}
