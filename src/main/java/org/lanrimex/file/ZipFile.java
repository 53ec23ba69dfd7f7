package org.lanrimex.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

import org.lanrimex.ffs.ForeignFSContainer;
import org.lanrimex.logging.FileLoggingConstants;

/**
 * The TRZipFile: a zip file read and changed in place through a RandomAccessFile.
 * Each entry is kept as its local header (ZipFileHeader) and its central directory
 * header (ZipDirHeader) by name, in the order of names, which is the order in the file.
 * Every change is written to the file, central directory included, before the call returns.
 */
public class ZipFile extends ForeignFSContainer implements FileLoggingConstants {

	/**
	 * Charset of entry names and comments, for both reading and writing; it is static, so a change
	 * affects every ZipFile.
	 */
	public static String encoding = "UTF-8";

	/**
	 * Signatures as readInt and writeInt see them, compared and written unswapped.
	 */
	static final int END_SIGNATURE = 0x504B0506;
	static final int DIR_SIGNATURE = 0x504B0102;
	static final int FILE_SIGNATURE = 0x504B0304;
	/**
	 * Size of the end record with its signature; a comment of up to 0xffff bytes may follow it.
	 */
	static final int END_FIXED_LEN = 22;

	boolean isJar = false;
	RandomAccessFile rafzip = null;
	/**
	 * Entry names in file order. rewrite() works from an index to the end of this list.
	 */
	Vector<String> names = new Vector<String>();
	String zipPath = null;

	Hashtable<String, ZipFileHeader> fileList = new Hashtable<String, ZipFileHeader>();
	Hashtable<String, ZipDirHeader> dirList = new Hashtable<String, ZipDirHeader>();
	ZipDirFooter footer = new ZipDirFooter();
	short method = ZipEntry.DEFLATED;
	String mode = "rw";

	/* the changes finished on each path; a copy that has seen fewer is outdated */
	static Hashtable<String, Integer> changes = new Hashtable<String, Integer>();
	/**
	 * The change count this copy last loaded or wrote; refresh() reloads when the shared count is
	 * ahead.
	 */
	int seen = 0;

	private static final Logger logger = Logger.getLogger("root.org.file");

	public ZipFile() throws IOException {
		this((short) ZipEntry.DEFLATED);
	}

	public ZipFile(short method) throws IOException {
		this(method, "rw");
	}

	public ZipFile(short method, String mode) throws IOException {
		this.method = method;
		this.mode = mode;
	}

	/**
	 * Constructors given only a path open read only.
	 */
	public ZipFile(String path) throws IOException {
		this(path, false, (short) ZipEntry.DEFLATED, "r");
	}

	public ZipFile(String path, short method) throws IOException {
		this(path, false, method, "r");
	}

	public ZipFile(String path, short method, String mode) throws IOException {
		this(path, false, method, mode);
	}

	public ZipFile(String path, boolean readImage) throws IOException {
		this(path, readImage, (short) ZipEntry.DEFLATED, "r");
	}

	public ZipFile(String path, boolean readImage, String mode) throws IOException {
		this(path, readImage, (short) ZipEntry.DEFLATED, mode);
	}

	public ZipFile(String path, boolean readImage, short method) throws IOException {
		this(path, readImage, method, "r");
	}

	/**
	 * opens the zip file; a missing file is created empty when the mode writes
	 *
	 * @param path - path of the zip file
	 * @param readImage - load every entry's bytes now
	 * @param method - method of added entries, 0 stored, 8 deflated
	 * @param mode - "r" or "rw"
	 */
	public ZipFile(String path, boolean readImage, short method, String mode) throws IOException {
		this(method, mode);
		zipPath = path;
		// A missing file is created only in a writing mode; "r" gets FileNotFoundException.
		if (!new File(path).exists()) {
			if (!canWriteMode()) throw new FileNotFoundException(path);
			create(path);
			return;
		}
		rafzip = new RandomAccessFile(path, mode);
		try {
			load(readImage);
		} catch (IOException | RuntimeException ex) {
			close();
			throw ex;
		}
	}

	/**
	 * reads the end record, the central directory and each entry's local header
	 */
	void load(boolean readImage) throws IOException {
		// Taken before reading, so the copy counts as current with what it loads.
		seen = changes.getOrDefault(zipPath, 0);
		long len = rafzip.length();
		// The end record lies within the last 22 + 65535 bytes because its comment is at most
		// 0xffff long. A 100-byte file is read whole, and the scan starts at 78.
		int tail = (int) Math.min(len, END_FIXED_LEN + 0xffff);
		byte buffer[] = new byte[tail];
		rafzip.seek(len - tail);
		rafzip.readFully(buffer);
		// Scans backward from the last position where a 22-byte record fits.
		int end = tail - END_FIXED_LEN;
		while (end >= 0 && ZipFileUtils.peekInt(buffer, end) != END_SIGNATURE) end--;
		if (end < 0) throw new IOException(zipPath + ": not a zip file");
		// Adding 4 skips the signature; ZipDirFooter reads from the field after it.
		rafzip.seek(len - tail + end + 4);
		footer = new ZipDirFooter(rafzip);
		// Offsets and counts are unsigned in the file, hence the masks.
		rafzip.seek(footer.getCentralDirOffset() & 0xffffffffL);
		// A count stored as 0xFFFF is 65535, not -1.
		int count = footer.getDirEntriesCnt() & 0xffff;
		for (int i = 0; i < count; i++) {
			if (rafzip.readInt() != DIR_SIGNATURE) throw new IOException(zipPath + ": bad central directory entry " + i);
			ZipDirHeader dirhdr = new ZipDirHeader(rafzip);
			// A name met twice keeps the later header in dirList but appears twice in names.
			dirList.put(dirhdr.filename, dirhdr);
			names.addElement(dirhdr.filename);
		}
		// the entries are rewritten in names order, so keep it the order in the file
		names.sort((a, b) -> Long.compare(dirList.get(a).getRelativeOffset() & 0xffffffffL, dirList.get(b).getRelativeOffset() & 0xffffffffL));
		for (String name : names) {
			ZipDirHeader dirhdr = dirList.get(name);
			rafzip.seek(dirhdr.getRelativeOffset() & 0xffffffffL);
			if (rafzip.readInt() != FILE_SIGNATURE) throw new IOException(zipPath + ": bad local header for " + name);
			ZipFileHeader filehdr = new ZipFileHeader(rafzip, dirhdr);
			// Taken from the central directory so later rewrites know where the entry starts.
			filehdr.setLocation(dirhdr.getRelativeOffset());
			// a data descriptor leaves these out of the local header
			filehdr.setCRC(dirhdr.getCRC());
			filehdr.setCompressedSize(dirhdr.getCompressedSize());
			filehdr.setUncompressedSize(dirhdr.getUncompressedSize());
			// Without readImage, finishWrite and read load the bytes when a rewrite needs them.
			if (readImage) filehdr.setImage(rafzip, dirhdr);
			fileList.put(name, filehdr);
		}
		logger.log(DEBUG, "ZipFile: " + zipPath + " " + names.size() + " entries");
	}

	/**
	 * creates a new, empty zip file and opens it for writing
	 *
	 * @param path - path of the file to create
	 */
	public void create(String path) throws IOException {
		// Any open file is closed and all entry state is dropped.
		close();
		zipPath = path;
		mode = "rw";
		names.removeAllElements();
		fileList.clear();
		dirList.clear();
		footer = new ZipDirFooter();
		rafzip = new RandomAccessFile(path, mode);
		// finish() on empty lists writes an empty central directory and the end record, which
		// makes a valid empty zip.
		rafzip.seek(0);
		finish();
	}

	/**
	 * writes every entry from index from on, in names order, at the file pointer.
	 * Each is loaded first, as writing may overwrite where it was.
	 */
	public void finishWrite(int from) throws IOException {
		// All bytes are loaded before any entry is written, because writing entry i can overwrite
		// entry i+1 when entry i grew.
		for (int i = from; i < names.size(); i++) {
			String name = names.elementAt(i);
			fileList.get(name).setImage(rafzip, dirList.get(name));
		}
		for (int i = from; i < names.size(); i++) {
			ZipFileHeader filehdr = fileList.get(names.elementAt(i));
			// deflated entries are written with a data descriptor
			if (filehdr.getMethod() == 0x0800) filehdr.setGeneral((short) 0x0800);
			filehdr.setFinish(true);
			filehdr.write(rafzip);
		}
	}

	/**
	 * writes the central directory and the end record at the file pointer and cuts the file there
	 */
	public void finish() throws IOException {
		// The directory goes where the file pointer is, just after the last entry written.
		long dirOffset = rafzip.getFilePointer();
		// Only a size hint of about 80 bytes per header.
		ZipDirBOS bos = new ZipDirBOS(names.size() * 80 + 64);
		for (String name : names) {
			ZipDirHeader dirhdr = dirList.get(name);
			// Refreshed from the local header so sizes, CRC and offset match what was just
			// written.
			dirhdr.set(fileList.get(name));
			dirhdr.write(bos);
		}
		rafzip.write(bos.toByteArray());
		// Counts are 16 bits wide, so more than 65535 entries do not fit.
		footer.setDirEntriesCnt((short) names.size());
		footer.diskCentralDirEntries = (short) names.size();
		footer.centralDirSize = bos.size();
		footer.setCentralDirOffset((int) dirOffset);
		footer.write(rafzip);
		// Cuts off whatever the older, longer layout left past the end record.
		rafzip.setLength(rafzip.getFilePointer());
		// Bumps the shared count for the path and marks this copy current, so other copies of the
		// path reload on their next refresh().
		seen = changes.merge(zipPath, 1, Integer::sum);
	}

	/**
	 * reads the zip again, as when it was opened, when a change through another
	 * copy of the path has outdated this one
	 */
	public void refresh() throws IOException {
		// Nothing to do when the file is closed or the copy is current.
		if (rafzip == null || seen == changes.getOrDefault(zipPath, 0)) return;
		names.removeAllElements();
		fileList.clear();
		dirList.clear();
		load(false);
	}

	/* writes the entries from index from on at position at, then the directory */
	private void rewrite(int from, long at) throws IOException {
		// Everything from index from to the end is rewritten, since a changed entry can move all
		// the entries after it.
		rafzip.seek(at);
		finishWrite(from);
		finish();
	}

	/* stores the entry, in place of the one of that name or after the last */
	private void put(ZipFileHeader filehdr) throws IOException {
		checkWrite();
		String name = filehdr.getFileName();
		// nothing to deflate: store it
		if (filehdr.getImage() != null && filehdr.getImage().length == 0) filehdr.setMethod((short) 0);
		int index = names.indexOf(name);
		long at;
		if (index == -1) {
			index = names.size();
			names.addElement(name);
			// A new entry goes where the directory started, so only it and the directory are
			// written.
			at = footer.getCentralDirOffset() & 0xffffffffL;
		} else {
			// A replaced entry is written in place, and the entries after it are rewritten too.
			at = fileList.get(name).getLocation();
		}
		fileList.put(name, filehdr);
		dirList.put(name, new ZipDirHeader(filehdr));
		rewrite(index, at);
	}

	private void checkWrite() throws IOException {
		// The refresh runs after the mode check, so every write works on the current layout.
		if (!canWrite()) throw new IOException(zipPath + " is not open for writing");
		refresh();
	}

	/* checkWrite as a test */
	private boolean writable() {
		try {
			checkWrite();
			return true;
		} catch (IOException ioex) {
			return false;
		}
	}

	private boolean canWriteMode() {
		return mode.indexOf('w') != -1;
	}

	/* the entry name, or that of the directory entry of that name */
	private String entry(String relentry) {
		String name = usePath(relentry);
		// Directory entries end with '/', so "docs" finds "docs/" when there is no plain "docs".
		if (!names.contains(name) && names.contains(name + "/")) return name + "/";
		return name;
	}

	public Hashtable<String, ZipFileHeader> getFileList() {
		return fileList;
	}

	public Hashtable<String, ZipDirHeader> getDirList() {
		return dirList;
	}

	public Enumeration<ZipFileHeader> getFileHeaders() {
		Vector<ZipFileHeader> headers = new Vector<ZipFileHeader>();
		for (String name : names) headers.addElement(fileList.get(name));
		return headers.elements();
	}

	public String getPath() {
		return zipPath;
	}

	@Override
	public String[] list() {
		return names.toArray(new String[names.size()]);
	}

	@Override
	public boolean delete(String relentry) {
		if (!writable()) return false;
		String name = entry(relentry);
		if (!names.contains(name)) return false;
		try {
			int index = names.indexOf(name);
			// The entries after it shift down into the deleted entry's location.
			long at = fileList.get(name).getLocation();
			names.removeElementAt(index);
			fileList.remove(name);
			dirList.remove(name);
			rewrite(index, at);
			return true;
		} catch (IOException ioex) {
			logger.log(DEBUG, "ZipFile: delete " + name, ioex);
			return false;
		}
	}

	@Override
	public boolean canRead() {
		return rafzip != null;
	}

	@Override
	public boolean canWrite() {
		return rafzip != null && canWriteMode();
	}

	@Override
	public void close() throws IOException {
		if (rafzip != null) rafzip.close();
		rafzip = null;
	}

	@Override
	public void close(int options) throws IOException {
		close();
	}

	/**
	 * creates the zip file when it does not exist yet
	 */
	@Override
	public boolean createNewFile() throws IOException {
		if (new File(zipPath).exists()) return false;
		create(zipPath);
		return true;
	}

	/**
	 * adds an empty entry
	 */
	@Override
	public boolean createNewFile(String relentry) throws IOException {
		// A duplicate name is refused before anything is written.
		if (names.contains(usePath(relentry))) return false;
		ZipIOOutStream zstate = new ZipIOOutStream(relentry);
		// With no bytes, put() then stores the entry as method 0.
		zstate.setLevel(Deflater.NO_COMPRESSION);
		put(new ZipFileHeader(zstate));
		return true;
	}

	@Override
	public boolean setLastModified(String relentry, long time) {
		if (!writable()) return false;
		String name = entry(relentry);
		if (!names.contains(name)) return false;
		try {
			ZipFileHeader filehdr = fileList.get(name);
			filehdr.setLastModified(time);
			rewrite(names.indexOf(name), filehdr.getLocation());
			return true;
		} catch (IOException ioex) {
			logger.log(DEBUG, "ZipFile: setLastModified " + name, ioex);
			return false;
		}
	}

	@Override
	public long lastModified(String relentry) {
		ZipDirHeader dirhdr = dirList.get(entry(relentry));
		// A missing entry gives 0.
		if (dirhdr == null) return 0;
		return dirhdr.modifiedTimeAndDate.getTime();
	}

	/**
	 * @return the uncompressed size of the entry, 0 when there is none
	 */
	@Override
	public long length(String relentry) {
		ZipDirHeader dirhdr = dirList.get(entry(relentry));
		if (dirhdr == null) return 0;
		// The size is unsigned 32 bits.
		return dirhdr.getUncompressedSize() & 0xffffffffL;
	}

	/**
	 * extracts the entry into the given ZipIOInStream
	 */
	@Override
	public void write(String relentry, InputStream into) throws IOException {
		String name = entry(relentry);
		ZipFileHeader filehdr = fileList.get(name);
		if (filehdr == null) throw new IOException(zipPath + ": no entry " + name);
		// An entry without bytes is handed on as an empty array, never null.
		byte image[] = filehdr.readImage(rafzip, dirList.get(name));
		((ZipIOInStream) into).setBytes(image == null ? new byte[0] : image);
	}

	/**
	 * stores the bytes of the given ZipIOOutStream as the entry, at its level,
	 * after those the entry has when it appends
	 */
	@Override
	public void read(String relentry, OutputStream from) throws IOException {
		checkWrite();
		ZipIOOutStream zstate = (ZipIOOutStream) from;
		String name = usePath(relentry);
		ZipFileHeader filehdr = fileList.get(name);
		// Appending applies only to an existing entry; otherwise a new header replaces any entry
		// of that name.
		if (zstate.isAppend() && filehdr != null) {
			ZipDirHeader dirhdr = dirList.get(name);
			// The current bytes are loaded so the appended ones follow them.
			filehdr.setImage(rafzip, dirhdr);
			filehdr.append(zstate, dirhdr);
			rewrite(names.indexOf(name), filehdr.getLocation());
			return;
		}
		filehdr = new ZipFileHeader(zstate);
		filehdr.setFileName(name);
		put(filehdr);
	}

	@Override
	public boolean renameTo(String oldname, String newname) {
		if (!writable()) return false;
		String name = entry(oldname);
		String toname = usePath(newname);
		// A directory keeps its trailing '/', so renaming "a/" to "b" gives "b/".
		if (name.endsWith("/") && !toname.endsWith("/")) toname += "/";
		// Fails when the new name is taken; nothing is overwritten.
		if (!names.contains(name) || names.contains(toname)) return false;
		try {
			int index = names.indexOf(name);
			ZipFileHeader filehdr = fileList.remove(name);
			ZipDirHeader dirhdr = dirList.remove(name);
			// The entry keeps its place. The rewrite from there writes the new name, whose length
			// may shift the entries after it.
			filehdr.setFileName(toname);
			names.setElementAt(toname, index);
			fileList.put(toname, filehdr);
			dirList.put(toname, dirhdr);
			rewrite(index, filehdr.getLocation());
			return true;
		} catch (IOException ioex) {
			logger.log(DEBUG, "ZipFile: renameTo " + name + " " + toname, ioex);
			return false;
		}
	}

	/**
	 * adds a disk file as entry usePath(path), by the default method
	 */
	public void appendFile(String path) throws IOException {
		appendFile(path, method, Deflater.DEFAULT_COMPRESSION);
	}

	public void appendFile(String path, short method, int level) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			appendFile(raf, path, method, level);
		} finally {
			raf.close();
		}
	}

	/**
	 * adds the bytes of raf as entry zpath: stored for method 0, else deflated at level
	 */
	public void appendFile(RandomAccessFile raf, String zpath, short method, int level) throws IOException {
		checkWrite();
		// Method 0 forces no compression; any other method deflates at level.
		put(new ZipFileHeader(raf, usePath(zpath), method == ZipEntry.STORED ? Deflater.NO_COMPRESSION : level));
	}

	public void addFile(RandomAccessFile raf, String zpath) throws IOException {
		appendFile(raf, zpath, (short) ZipEntry.STORED, Deflater.NO_COMPRESSION);
	}

	public void addFile(RandomAccessFile raf, String zpath, int level) throws IOException {
		appendFile(raf, zpath, (short) ZipEntry.DEFLATED, level);
	}

	/**
	 * @return the entry name of a path: separators made '/', no leading '/'
	 */
	public static String usePath(String path) {
		// The platform separator and '\' both become '/', so \dir\f.txt gives dir/f.txt.
		String name = path.replace(File.separatorChar, '/').replace('\\', '/');
		while (name.startsWith("/")) name = name.substring(1);
		return name;
	}

	/**
	 * swaps the two low bytes: a little endian short read or written big endian
	 */
	public static int shuffleShort(int value) {
		// 0x1234 gives 0x3412. The result is in 0..65535 even for a negative short: -1 gives
		// 65535.
		return ((value & 0xff) << 8) | ((value >> 8) & 0xff);
	}

	public static int shuffleInt(int value) {
		// All four bytes are reversed: 0x12345678 gives 0x78563412.
		return Integer.reverseBytes(value);
	}

	/**
	 * @param time - DOS time as read, unswapped
	 * @param date - DOS date as read, unswapped
	 */
	public static Date timeAndDate(int time, int date) {
		int t = shuffleShort(time);
		int d = shuffleShort(date);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Year since 1980 is in bits 9-15, month in 5-8, day in 0-4; hours in 11-15, minutes in
		// 5-10, halved seconds in 0-4. The date 0x5021 is 2020, month 1, day 1. Calendar months
		// start at 0, hence the -1.
		cal.set(((d >> 9) & 0x7f) + 1980, ((d >> 5) & 0x0f) - 1, d & 0x1f, (t >> 11) & 0x1f, (t >> 5) & 0x3f, (t & 0x1f) * 2);
		return cal.getTime();
	}

	/**
	 * @return DOS time of the date, swapped for writeShort
	 */
	public static int zipTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Dates before 1980 cannot be stored; they become time 0 with zipDate's 1980-01-01.
		if (cal.get(Calendar.YEAR) < 1980) return 0;
		// Seconds are halved, so 12:30:45 reads back as 12:30:44.
		return shuffleShort((cal.get(Calendar.HOUR_OF_DAY) << 11) | (cal.get(Calendar.MINUTE) << 5) | (cal.get(Calendar.SECOND) >> 1));
	}

	/**
	 * @return DOS date of the date, swapped for writeShort
	 */
	public static int zipDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Year 0, month 1, day 1: 1980-01-01.
		if (cal.get(Calendar.YEAR) < 1980) return shuffleShort((1 << 5) | 1);
		return shuffleShort(((cal.get(Calendar.YEAR) - 1980) << 9) | ((cal.get(Calendar.MONTH) + 1) << 5) | cal.get(Calendar.DAY_OF_MONTH));
	}

}
