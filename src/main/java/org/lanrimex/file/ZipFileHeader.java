/*
 * Models one ZIP local file entry (header fields plus the entry's stored or deflated bytes) and
 * moves it between memory and a RandomAccessFile. An entry is built empty, from a whole file's
 * contents, or from a ZipIOOutStream's buffered bytes, or parsed by read from an archive
 * positioned just after the entry's signature. The compressed bytes live in fileImage, loaded
 * eagerly by the constructors, rebuild reads and append, or lazily by readImage and setImage(raf,
 * dirhdr). readImage, inflate and append check the data against the CRC held here or in a matching
 * ZipDirHeader. write either emits header, data and an optional data descriptor, or, when
 * setFinish(true) was not called first, only seeks past the space the entry would take.
 */
package org.lanrimex.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;

import org.lanrimex.logging.FileLoggingConstants;
import org.lanrimex.util.CyclicRedundancyCheck;

public class ZipFileHeader implements FileLoggingConstants {

	/**
	 * 30 bytes is the fixed part of a local header: signature, version, flags, method, time, date,
	 * CRC, two sizes and two name/extra lengths. 16 is the data descriptor write appends:
	 * signature plus CRC and both sizes.
	 */
	static final int FILEHDR_FIXED_LEN = 30;
	static final int FILE_END_LEN = 16;

	/**
	 * Bit 0x80 marks deflated data (set by read and deflate) and makes inflate use raw mode. With
	 * bit 0x80 or 0x40 set, write puts zeros in the header's CRC and size fields and appends a
	 * data descriptor.
	 */
	int format;
	int recordHeader;
	/**
	 * These shorts keep the byte order RandomAccessFile reads, so method 0x0800 is ZIP method 8
	 * (deflate), flag 0x0800 is flag bit 3 (data descriptor), and version 0x1400 is 20.
	 */
	short extractVersion;
	short generalPurposeBitFlag;
	short compressionMethod;
	Date modifiedTimeAndDate;
	int crc32;
	int compressedSize;
	int uncompressedSize;
	int realSize = -1;
	short filenameLength;
	short extraFieldLength;
	String filename;
	byte extraField[];
	/**
	 * location is the offset of the first data byte and headerloc the offset of the signature; -1
	 * means not yet known.
	 */
	long location = -1;
	long headerloc = -1;
	String encoding = ZipFile.encoding;

	/**
	 * Holds the entry's bytes as stored in the archive (deflated or not); null means they have not
	 * been loaded.
	 */
	byte fileImage[] = null;

	static final short PK = 0x504b;

	/**
	 * write emits bytes only while this is true and clears it afterwards, so a second write just
	 * skips over the entry.
	 */
	boolean finish = false;
	byte permissions = 0x01;
	boolean explicit = false;
	private static final Logger logger = Logger.getLogger("root.org.file");

	public ZipFileHeader() {
		recordHeader = ZipFile.FILE_SIGNATURE;
		extractVersion = 0x0A00;
		generalPurposeBitFlag = 0x0000;
		compressionMethod = 0x0000;
		modifiedTimeAndDate = new Date();
		crc32 = 0x00000000;
		compressedSize = 0;
		uncompressedSize = 0;
		filenameLength = 0;
		filename = "";
		extraFieldLength = 0;
	}

	public ZipFileHeader(RandomAccessFile raf, ZipDirHeader dirhdr) throws IOException {
		this(raf, false, dirhdr);
	}

	/**
	 * Any IOException from read is printed, then rethrown as a new IOException carrying only the
	 * original's text.
	 */
	public ZipFileHeader(RandomAccessFile raf, boolean rebuild, ZipDirHeader dirhdr) throws IOException {
		this();
		try {
			read(raf, rebuild, dirhdr);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw new IOException(ioex.toString());
		}
	}

    /**
     * readFully reads raf.length() bytes from the current pointer, so the pointer must be at the
     * start of the file or the read fails at end of file.
     */
    public ZipFileHeader(RandomAccessFile raf, String path, int level) throws IOException {
        this();
        filename = path;
        filenameLength = (short) filename.length();
        extractVersion = 0x1400;
        if (level == Deflater.NO_COMPRESSION) {
            compressionMethod = 0;
        } else {
            compressionMethod = 0x0800;
        }
        // Both sizes are set first because setImage acts only when compressedSize > 0; it then
        // replaces compressedSize with the stored length.
        compressedSize = uncompressedSize = (int) raf.length();
        if (compressedSize > 0) {
            byte uImage[] = new byte[uncompressedSize];
            try {
                logger.log(DEBUG, "ZipFileHeader: raf,path,level reading fully");
                raf.readFully(uImage, 0, uncompressedSize);
                setImage(uImage, level);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
            uImage = new byte[0];
        } else {
            fileImage = new byte[0];
        }
    }

	public ZipFileHeader(ZipIOOutStream zstate) throws IOException {
		this();
		filename = ZipFile.usePath(zstate.getName());
		filenameLength = (short) filename.length();
		extraField = zstate.getMeta();
		// getMeta must not return null, since its length is taken directly.
		extraFieldLength = (short) extraField.length;
		extractVersion = 0x1400;
		if (zstate.getLevel() == Deflater.NO_COMPRESSION) {
			compressionMethod = 0;
		} else {
			compressionMethod = 0x0800;
		}
		compressedSize = uncompressedSize = zstate.getSize();
		if (compressedSize == 0) {
			fileImage = new byte[0];
		} else {
			setImage(zstate.getBytes(), zstate.getLevel());
		}
	}

	public ZipFileHeader(RandomAccessFile raf, String path) throws IOException {
		this();
		filename = path;
		filenameLength = (short) filename.length();
		compressedSize = uncompressedSize = (int) raf.length();
        fileImage = new byte[uncompressedSize];
        logger.log(DEBUG, "ZipFileHeader: raf,path reading fully");
		raf.readFully(fileImage);
		// With NO_COMPRESSION setImage keeps the same array as fileImage and only computes the
		// CRC.
		setImage(fileImage, Deflater.NO_COMPRESSION);
	}

	/**
	 * Flag bits are ORed into the target by setGeneral, so bits already set there stay set. The
	 * extra field array is shared, not copied, and headerloc is left unchanged.
	 */
	void copy(ZipFileHeader to) {
		to.setGeneral(generalPurposeBitFlag);
		to.setMethod(compressionMethod);
		to.setLastModified(modifiedTimeAndDate.getTime());
		to.setCRC(crc32);
		to.setCompressedSize(compressedSize);
		to.setUncompressedSize(uncompressedSize);
		to.setFileName(filename);
		if (extraFieldLength == 0) {
			to.extraFieldLength = 0;
		} else {
			to.extraFieldLength = extraFieldLength;
			to.extraField = extraField;
		}
		to.location = location;
		to.format = format;
	}

	void read(RandomAccessFile raf, ZipDirHeader dirhdr) throws IOException {
		read(raf, false, dirhdr);
	}

	/**
	 * The four-byte signature must already have been consumed; parsing starts at the version
	 * field. Without rebuild only the header is parsed and the file pointer is left at the first
	 * data byte.
	 */
	void read(RandomAccessFile raf, boolean rebuild, ZipDirHeader dirhdr) throws IOException {
		boolean dataDescriptor = true;
        boolean readImage = false;
        if (rebuild) readImage = true;
		extractVersion = raf.readShort();
		generalPurposeBitFlag = raf.readShort();
		// Flag bit 3 in this byte order means CRC and sizes follow the data.
		if ((generalPurposeBitFlag & 0x0800) == 0)	dataDescriptor = false;
		compressionMethod = raf.readShort();
		if (compressionMethod == 0x0800) format = 0x80;
		else format = 0;
		int time = raf.readShort();
		int date = raf.readShort();
		modifiedTimeAndDate = ZipFile.timeAndDate(time, date);
		crc32 = ZipFile.shuffleInt(raf.readInt());
		compressedSize = ZipFile.shuffleInt(raf.readInt());
		uncompressedSize = ZipFile.shuffleInt(raf.readInt());
		filenameLength = (short)ZipFile.shuffleShort(raf.readShort());
		extraFieldLength = (short)ZipFile.shuffleShort(raf.readShort());
		// The name is always decoded as UTF-8, whatever the encoding field says.
		if (filenameLength > 0) {
			byte name[] = new byte[filenameLength];
			raf.readFully(name);
			filename = new String(name, "UTF-8");
		}
		if (extraFieldLength > 0) {
			extraField = new byte[extraFieldLength];
			raf.readFully(extraField);
		}
		location = raf.getFilePointer();
		if (!readImage) return;
		logger.log(DEBUG, "ZipFileHeader: rebuild read slid by");
		if (!rebuild && dirhdr == null) throw new IOException("Directory header missing for" + filename);
		// The directory header's descriptor flag also counts, since it can be set when the local
		// one is not.
		if (dirhdr != null && !dataDescriptor && (dirhdr.generalPurposeBitFlag & 0x800) != 0) dataDescriptor = true;
		int csize = 0;
		// A zero compressed size means the real sizes follow the data, so the data is found by
		// scanning forward to the next PK signature.
		if (rebuild && compressedSize == 0) {
			int i;
			boolean done = false;
			ZipDirBOS image = new ZipDirBOS(8192);
			// The buffer holds at most 8192 bytes or whatever remains; zero remaining means the
			// header ends the file and there is no data to recover.
			byte buffer[] = new byte[Math.min(8192, (int)(raf.length() - raf.getFilePointer()))];
			if (buffer.length == 0) throw new IOException("Rebuild failed for " + filename);
			int temphdr = -1;
			while (!done) {
				int readcnt = raf.read(buffer);
				if (readcnt > 0) {
					for (i = 0; i < readcnt; i++) {
						temphdr = ZipFileUtils.peekInt(buffer, i);
						// Every byte before the first position whose top 16 bits equal PK belongs
						// to the entry's data.
						if ((short)(temphdr >> 16) == PK) { // found a PK header
							done  = true;
							break;
						} else {
							image.write(buffer[i]);
						}
					}
				} else {
					// end of file reached without another PK header
					done = true;
				}
			}
            fileImage = image.toByteArray();
            // A data descriptor signature follows the data: seek past its 4 bytes and read CRC and
            // both sizes from it.
            if (temphdr == 0x504B0708) {
                raf.seek(location + fileImage.length + 4);
                crc32 = ZipFile.shuffleInt(raf.readInt());
                compressedSize = ZipFile.shuffleInt(raf.readInt());
                uncompressedSize = ZipFile.shuffleInt(raf.readInt());
            } else {
                raf.seek(location + fileImage.length);
            }
            // Values computed from the recovered bytes replace the descriptor's; if decoding
            // fails, null keeps those read so far.
            DataDescriptor dd = setImage();
            if (dd != null) {
                compressedSize = dd.csize;
                uncompressedSize = dd.ucsize;
                crc32 = dd.crc;
            }
            return;
		} else if (rebuild) {
			csize = compressedSize;
		} else if (dirhdr != null) {
			csize = Math.max(compressedSize, dirhdr.getCompressedSize());
		}
		fileImage = new byte[csize];
		if (csize > 0) {
			location = raf.getFilePointer();
			if (readImage) {
				raf.readFully(fileImage);
				// When a descriptor is expected, its signature must follow the data immediately.
				if (dataDescriptor) {
					int fileEndHdr = raf.readInt();
					if (fileEndHdr != 0x504B0708) throw new IOException(filename + " missing data descriptor");
					crc32 = ZipFile.shuffleInt(raf.readInt());
					compressedSize = ZipFile.shuffleInt(raf.readInt());
					uncompressedSize = ZipFile.shuffleInt(raf.readInt());
				}
			} else {
				raf.seek(location + compressedSize);
			}
		}
	}

	/**
	 * Returns the uncompressed bytes, or null when both header and directory show a compressed
	 * size of 0. The stored bytes are loaded from location only on first use.
	 */
	byte[] readImage(RandomAccessFile raf, ZipDirHeader dirhdr) throws IOException {
		int csize = 0;

		if (dirhdr == null) {
			csize = compressedSize;
		} else {
			// The larger size is used because a header written with a descriptor holds 0 in its
			// size fields while the directory holds the real size.
			csize = Math.max(compressedSize, dirhdr.getCompressedSize());
		}
		if (csize > 0) {
			if (fileImage == null) {
				raf.seek(location);
				fileImage = new byte[csize];
				raf.readFully(fileImage);
			}
			if (compressionMethod == 0x0800) {
				byte uImage[] = null;
				// Without a directory header, size and CRC come from this header.
				if (dirhdr == null) {
					uImage = inflate(compressionMethod, uncompressedSize, csize, crc32);
				} else {
					uImage = inflate(compressionMethod, dirhdr.getUncompressedSize(), csize, dirhdr.getCRC());
				}
				return uImage;
			} else {
				// Stored data is returned as is after its CRC matches the directory's (or this
				// header's).
				CyclicRedundancyCheck crc = new CyclicRedundancyCheck();
                crc.update32(fileImage);
				int dircrc = (dirhdr == null) ? crc32 : dirhdr.getCRC();
				if (dircrc != crc.result32())
					throw new IOException("CRC32 failed for " + filename + " Directory shows " + dircrc + " current is " + crc.result32());
				return fileImage;
			}
		}
		return null;
	}
/**
 * Computes compressed size, uncompressed size and CRC from fileImage; used by rebuild when the
 * header gives no sizes. Deflated data is inflated in raw mode.
 */
DataDescriptor setImage() {
    if (compressionMethod != ZipEntry.STORED) {
        Inflater inf = new Inflater(true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The output buffer is twice the compressed length and is drained into bos after each
        // call; e.g. 100 compressed bytes inflate in 200-byte steps until the stream finishes.
        byte buffer[] = new byte[fileImage.length * 2];
        inf.setInput(fileImage);
        try {
           while (!inf.finished()) {
				int isize = inf.inflate(buffer, 0, buffer.length);
				// No output while input or a dictionary is needed means the data is cut short;
				// without this the loop would never end.
				if (isize == 0 && (inf.needsInput() || inf.needsDictionary())) throw new DataFormatException(filename + " ends before its deflated data");
				bos.write(buffer, 0, isize);
			}
			byte [] uImage = bos.toByteArray();
        	CyclicRedundancyCheck crc = new CyclicRedundancyCheck();
			crc.update32(uImage);
        	return new DataDescriptor(fileImage.length, uImage.length, crc.result32());
        } catch (DataFormatException dfe) {
            dfe.printStackTrace();
        }
    } else {
		CyclicRedundancyCheck crc = new CyclicRedundancyCheck();
        crc.update32(fileImage);
		return new DataDescriptor(fileImage.length, fileImage.length, crc.result32());
    }

    return null;
}

	void write(RandomAccessFile raf) throws IOException {
        // -1 keeps the current compression method.
        write(raf, (short)-1);
    }

	void write(RandomAccessFile raf, short method) throws IOException {
		headerloc = raf.getFilePointer();
		// Skipping reserves the entry's space. E.g. a 5-byte name, no extra field, 100 image bytes
		// and flag 0x0800 give headerloc + 46 + 5 + 0 + 100 = headerloc + 151.
		if (!finish) {
			long past = 0;
			if (fileImage == null) {
				past = headerloc + ZipFileHeader.FILEHDR_FIXED_LEN + filename.getBytes("UTF-8").length + extraFieldLength;
			} else {
				past = headerloc + headerSizes() + filename.getBytes("UTF-8").length + extraFieldLength + fileImage.length;
			}
			raf.seek(past);
			return;
		}
		// A ZIP method number like 8 is shifted into this class's byte order, giving 0x0800.
		if (method != -1) compressionMethod = (short)(method << 8);
		raf.writeInt(recordHeader);
		raf.writeShort(extractVersion);
		// Flags are kept only for deflated data with an image; otherwise they are cleared both
		// here and in the field.
		if (fileImage != null && compressionMethod == 0x0800) {
			raf.writeShort(generalPurposeBitFlag);
		} else {
			generalPurposeBitFlag = 0;
			raf.writeShort(0);
		}
		raf.writeShort(compressionMethod);
		raf.writeShort(ZipFile.zipTime(modifiedTimeAndDate));
		raf.writeShort(ZipFile.zipDate(modifiedTimeAndDate));
		if ((format & 0x80) == 0 && (format & 0x40) == 0) {
			raf.writeInt(ZipFile.shuffleInt(crc32));
			raf.writeInt(ZipFile.shuffleInt(compressedSize));
			raf.writeInt(ZipFile.shuffleInt(uncompressedSize));
		} else {
			raf.writeInt(0);
			raf.writeInt(0);
			raf.writeInt(0);
		}
		// The length is recomputed from UTF-8 bytes because setFileName counts chars; a name with
		// one two-byte character has one more byte than chars.
		filenameLength = (short) filename.getBytes("UTF-8").length;
		raf.writeShort(ZipFile.shuffleShort(filenameLength));
		raf.writeShort(ZipFile.shuffleShort(extraFieldLength));
		if (filenameLength > 0) {
			byte name[] = filename.getBytes("UTF-8");
			raf.write(name);
		}
		if (extraFieldLength > 0) {
			raf.write(extraField);
		}
		// location now points at the data start, which readImage and setImage(raf, dirhdr) seek to
		// later.
		location = raf.getFilePointer();
		// An entry without an image is written as empty, with zero CRC, zero sizes and no
		// descriptor.
		if (fileImage == null) {
			crc32 = 0;
			uncompressedSize = 0;
			compressedSize = 0;
			format = 0;
		}
		if (compressedSize > 0) {
			raf.write(fileImage);
		}
		// The descriptor carries the values the header left as zero, and its 16 bytes match
		// headerSizes.
		if ((format & 0x80) != 0 || (format & 0x40) != 0) {
			raf.writeInt(0x504B0708);
			raf.writeInt(ZipFile.shuffleInt(crc32));
			raf.writeInt(ZipFile.shuffleInt(compressedSize));
			raf.writeInt(ZipFile.shuffleInt(uncompressedSize));
		}
		finish = false;
	}

    /**
     * Returns 30, or 46 when the descriptor flag is set, so that skipping in write accounts for
     * the descriptor.
     */
    public int headerSizes() {
        if ((generalPurposeBitFlag & 0x0800) == 0) return FILEHDR_FIXED_LEN;
        return FILEHDR_FIXED_LEN + FILE_END_LEN;
    }

    /**
     * Adds the stream's bytes to the end of this entry's data, then copies the new CRC, sizes and
     * current time into the directory header, which is required.
     */
    void append(ZipIOOutStream zstate, ZipDirHeader dirhdr) throws IOException {
        byte [] priorImage = null;
        if (dirhdr == null) {
            throw new IOException("Directory header missing for" + filename);
        }

        if (fileImage != null) {
            if (compressionMethod != 0) {
                // The old data is inflated and checked against the directory CRC, then everything
                // is deflated again at the default level.
                int csize =  Math.max(compressedSize, dirhdr.getCompressedSize());
                priorImage = inflate(compressionMethod, uncompressedSize, csize, dirhdr.getCRC());
                byte [] uImage = new byte[priorImage.length + zstate.getSize()];
                System.arraycopy(priorImage, 0, uImage, 0, priorImage.length);
                System.arraycopy(zstate.getBytes(), 0, uImage, priorImage.length, zstate.getSize());
                // Set before setImage because deflate writes exactly uncompressedSize bytes from
                // the array.
                uncompressedSize = uImage.length;
                setImage(uImage, Deflater.DEFAULT_COMPRESSION);
            } else {
                // Stored data is simply concatenated and its CRC recomputed over the whole result.
                priorImage = fileImage;
                fileImage = new byte[priorImage.length + zstate.getSize()];
                System.arraycopy(priorImage, 0, fileImage, 0, priorImage.length);
                System.arraycopy(zstate.getBytes(), 0, fileImage, priorImage.length, zstate.getSize());
                uncompressedSize = compressedSize = fileImage.length;
                CyclicRedundancyCheck crc = new CyclicRedundancyCheck();
                crc.update32(fileImage);
                crc32 = crc.result32();
            }
        } else {
            compressedSize = uncompressedSize = zstate.getSize();
            setImage(zstate.getBytes(), zstate.getLevel());
        }
        modifiedTimeAndDate = new Date();
		dirhdr.setCRC(crc32);
		dirhdr.setCompressedSize(compressedSize);
		dirhdr.setUncompressedSize(uncompressedSize);
		dirhdr.setLastModified(modifiedTimeAndDate.getTime());
    }

	/**
	 * Loads the stored bytes lazily from location and restores the file pointer, so the caller's
	 * position is unchanged. Fails if neither a position nor an image is known.
	 */
	void setImage(RandomAccessFile raf, ZipDirHeader dirhdr) throws IOException {
		if (location == -1 && this.fileImage == null)
			throw new IOException("ZipFileHeader: setImage - Unknown positioning for " + filename);
		if (fileImage == null) {
			long here = raf.getFilePointer();
			int csize = -1;
			if (dirhdr == null) {
				csize = compressedSize;
			} else {
				csize = Math.max(compressedSize, dirhdr.getCompressedSize());
			}
			fileImage = new byte[csize];
			raf.seek(location);
			raf.readFully(fileImage);
			raf.seek(here);
		}
	}

	/**
	 * Computes the CRC over the uncompressed bytes, then stores them deflated or as is. Callers
	 * must set compressedSize to the uncompressed length first, since a size of 0 leaves
	 * everything untouched.
	 */
	void setImage(byte uImage[], int level) throws IOException {
		if (compressedSize > 0) {
			CyclicRedundancyCheck crc = new CyclicRedundancyCheck();
			crc.update32(uImage);
        	crc32 = crc.result32();
			if (level != Deflater.NO_COMPRESSION) {
				fileImage = deflate(uImage, level);
			} else {
				fileImage = uImage;
			}
			compressedSize = fileImage.length;
		}
	}

	/**
	 * Always produces raw deflate data (no zlib wrapper), because format is set to 0x80 before
	 * nowrap is worked out. It also sets the descriptor flag so that write places CRC and sizes
	 * after the data.
	 */
	byte[] deflate(byte uImage[], int level) throws IOException {
		format = 0x80;
		compressionMethod = 0x0800;
		boolean nowrap = ((format & 0x80) != 0 || (format & 0x40) != 0);
		Deflater def;
		def = new Deflater(level, nowrap);
		// Half the input size is only the starting capacity; the stream grows as needed.
		ByteArrayOutputStream cbytes = new ByteArrayOutputStream(uncompressedSize / 2);
		DeflaterOutputStream dos = new DeflaterOutputStream(cbytes, def);
		dos.write(uImage, 0, uncompressedSize);
		dos.finish();
		dos.close();
		if ((format & 0x80) != 0) {
			generalPurposeBitFlag = 0x0800;
			compressedSize = cbytes.size();
			return cbytes.toByteArray();
		} else {
			throw new IOException("Unsupported zip file format");
		}
	}

	/**
	 * Inflates csize bytes of fileImage into an array of exactly ucsize bytes in one call, then
	 * compares its CRC with dircrc and throws on mismatch.
	 */
	byte[] inflate(short method, int ucsize, int csize, int dircrc) throws IOException {
		// Raw mode is used only when format bit 0x80 is set, matching how deflate writes the data.
		boolean nowrap = ((format & 0x80) == 0) ? false : true;

		byte [] uImage = new byte[ucsize];
		Inflater inf = new Inflater(nowrap);
		inf.setInput(fileImage, 0, csize);
		try {
			inf.inflate(uImage, 0, ucsize);
		} catch (DataFormatException dfe) {
			dfe.printStackTrace();
		}
		inf.end();
        CyclicRedundancyCheck crc = new CyclicRedundancyCheck();
        crc.update32(uImage);
		if (dircrc != crc.result32()) {
			throw new IOException("CRC32 failed for " +
					filename + " Directory shows " + dircrc +
					" current is " + crc.result32());
		}
		return uImage;
	}

	public int getFormat() {
		return format;
	}

	public short getGeneral() {
		return generalPurposeBitFlag;
	}

	public int getCRC() {
		return crc32;
	}

	public long getLocation() {
		return headerloc;
	}

	public long getFileLoc() {
		return location;
	}

	public String getName() {
		return filename;
	}

	public String getFileName() {
		return filename;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String enc) {
		this.encoding = enc;
	}

	public short getMethod() {
		return compressionMethod;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public int getLength() {
		if (realSize != -1) return realSize;
		return uncompressedSize;
	}

    public boolean getFinish() {
        return finish;
    }

	/**
	 * The value is ORed in, so this can set flag bits but never clear them.
	 */
	public void setGeneral(short value) {
		generalPurposeBitFlag |= value;
	}

	public void setCRC(int crc32) {
		this.crc32 = crc32;
	}

	public void setMethod(short method) {
		compressionMethod = method;
	}

	public void setLocation(int loc) {
		headerloc = loc;
	}

	public void setCompressedSize(int compressedSize) {
		this.compressedSize = compressedSize;
	}

	public void setUncompressedSize(int uncompressedSize) {
		this.uncompressedSize = uncompressedSize;
	}

	public boolean setLastModified(long time) {
        modifiedTimeAndDate = new Date(time);
		return true;
	}

	public int length() {
		return compressedSize;
	}

	public byte[] getImage() {
		return fileImage;
	}

	/**
	 * The length here counts chars; write recomputes it from UTF-8 bytes.
	 */
	public void setFileName(String newname) {
		filename = newname;
		filenameLength = (short)filename.length();
	}

	/**
	 * The array is kept by reference and its length becomes the extra field length.
	 */
	public void setMeta(byte [] meta) {
		extraFieldLength = (short)meta.length;
		extraField = meta;
	}

	public byte[] getMeta() {
		return extraField;
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer(filename).append(" [").append(super.toString()).append("]");
		return str.toString();
	}

    /**
     * Holds the compressed size, uncompressed size and CRC that setImage() computes while
     * recovering an entry.
     */
    private class DataDescriptor {
        int csize = 0;
        int ucsize = 0;
        int crc = 0;

        DataDescriptor(int csize, int ucsize, int crc) {
            this.csize = csize;
            this.ucsize = ucsize;
            this.crc = crc;
        }
    }
}
