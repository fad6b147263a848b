package syvolia.sph.file;

import syvolia.sph.Particle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.util.Collection;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * This program will save a list of Particles to a compressed file.
 * 
 *  File format:
 *   [int FrameNumber | double SimTime | int UncompressedSize]
 *   [int endPos      | int lastPos           |    ]
 *   [..........................................]
 *   [..........................................]
 *   [    compressed particle record            ]
 *   [    Each particle in order of position pam]
 *   [   ................|  FrameNumber  | SimT]
 *   [Size | endP | lastPos  | eof.]
 *
 */
public class SPHFile {
	private RandomAccessFile file;
	private int frame = -1;
	private double time;
	private int bytesToEnd;
	private int byteBackToLast;
	private int uncompressedSize;
	private Deflater deflater;
	private Inflater inflater;
	
	public SPHFile(File f) throws FileNotFoundException, IOException {
		deflater = new Deflater(Deflater.BEST_COMPRESSION,true);
		inflater = new Inflater(true);
		
		boolean exist = f.exists();
		try {
			file = new RandomAccessFile(f,"rw");

			if ( (!exist) || (file.length() < 24) ) {
				writeNullHeader(0);
				file.seek(0);
			}
			readNextHeader();
		} catch (IOException e) {
			close();
			throw e;
		}
	}
	
	/** Releases the file and the compressors; the SPHFile is of no use after this. */
	public void close() throws IOException {
		deflater.end();
		inflater.end();
		if (file != null) file.close();
	}
	
	public void readNextHeader() throws IOException {
		System.out.println("Next FilePos:"+file.getFilePointer()+"\tsize:"+file.length()+"\tframe:"+frame);
		if ( (file.getFilePointer() != 0) && (bytesToEnd == 0) ) return; //no record follows this header
		file.skipBytes(bytesToEnd+0);
		readHeader();
		System.out.println("Next+ FilePos:"+file.getFilePointer()+"\tsize:"+file.length()+"\tframe:"+frame);
	}
	
	private void readHeader() throws IOException {
		frame = file.readInt();
		time = file.readDouble();
		uncompressedSize = file.readInt();
		bytesToEnd = file.readInt();
		byteBackToLast = file.readInt();
	}
	
	private void writeHeader() throws IOException {
		file.writeInt(frame);
		file.writeDouble(time);
		file.writeInt(uncompressedSize);	
		file.writeInt(bytesToEnd);
		file.writeInt(byteBackToLast);
		System.out.println("Writing Headders");
		printCurrentHeadder();
	}
	
	private void writeNullHeader(int bytesBack) throws IOException {
		file.writeInt(frame+1);
		file.writeDouble(0.0);
		file.writeInt(0);
		file.writeInt(0);
		file.writeInt(bytesBack);
	}
	
	public void readPrevHeader() throws IOException {
		System.out.println("PRev FilePos:"+file.getFilePointer()+"\tsize:"+file.length()+"\tframe:"+frame);
		printCurrentHeadder();
		//already at the first header
		if (file.getFilePointer() <= 24) return;
		long pos = file.getFilePointer()-byteBackToLast;
		if (pos < 0) pos = 0;
		file.seek(pos);
		readHeader();
		System.out.println("Prev ++ FilePos:"+file.getFilePointer()+"\tsize:"+file.length()+"\tframe:"+frame);
		printCurrentHeadder();
	}
	
	private void printCurrentHeadder() {
		System.out.println("CurrentFrameHeader");
		System.out.println("byteBackToLast:"+byteBackToLast);
		System.out.println("bytesToEnd:"+bytesToEnd);
		System.out.println("Frame:"+frame);
		System.out.println("Time:"+time+"\n");
	}
	
	public void seekToFrame(int frameID) throws IOException {
		System.out.println("FilePos:"+file.getFilePointer()+"\tsize:"+file.length()+"\tframe:"+frame+"\tFrameReq:"+frameID+"\t:"+bytesToEnd);
		if (frame == frameID) return;
		if (frame < frameID) {	
			while ( (frame < frameID) && (bytesToEnd != 0) ) readNextHeader();
		} else {
			while ( (frame > frameID) && (byteBackToLast != 0) ) readPrevHeader();
		}
	}
	
	/**
	 * Walks the headers by their stored time to the last record at or before t (the first record
	 * when all come later; the end header when there is none).
	 */
	public void seekToTime(double t) throws IOException {
		while ( (time < t) && (bytesToEnd != 0) ) readNextHeader();
		while ( ((bytesToEnd == 0) || (time > t)) && (byteBackToLast != 0) ) readPrevHeader();
	}
	/**
	 * Read the the current record to the passed List<Particle> c
	 * @param c
	 * @throws IOException 
	 */
	public void readRecord(Collection<Particle> c) throws IOException {
		System.out.println("RecordRead FilePos:"+file.getFilePointer()+"\tsize:"+file.length()+"\tframe:"+frame);
		//read in the compressed data
		byte[] data = new byte[uncompressedSize];
		byte[] fileData = new byte[bytesToEnd];
		file.readFully(fileData);
		
		inflater.reset();
		inflater.setInput(fileData);
		try {
			inflater.inflate(data);
		} catch (DataFormatException e) {
			throw new IOException("zlib error:"+e.getMessage());
		}
		
		//extract the doubles
		ByteBuffer bb = ByteBuffer.wrap(data);
		DoubleBuffer db = bb.asDoubleBuffer();
		while (db.hasRemaining()) {
			Particle p = new Particle(db.get(), db.get(), db.get());
			p.setVx(db.get());
			p.setVy(db.get());
			p.setVz(db.get());
			c.add(p);
		}
		readHeader();
	}
	
	public void writeRecord(double time, int frame, Collection<Particle> c) throws IOException {
		//Write the record
		byte[] data = new byte[c.size() * 8 * 6];
		ByteBuffer bb = ByteBuffer.wrap(data);
		DoubleBuffer db = bb.asDoubleBuffer();
		for (Particle p : c) {
			db.put(p.getX());
			db.put(p.getY());
			db.put(p.getZ());
			db.put(p.getVx());
			db.put(p.getVy());
			db.put(p.getVz());
		}
		
		deflater.reset();
		deflater.setInput(data);
		deflater.finish();
		// room for deflate's worst case, so that even an empty record takes bytes
		byte[] compressed = new byte[data.length + data.length / 1000 + 64];
		int csize = deflater.deflate(compressed);
		
		file.seek(file.getFilePointer()-24);
		//Write header at end
		this.frame = frame;
		this.time = time;
		this.uncompressedSize = data.length;
		this.bytesToEnd = csize;
		writeHeader();
		//write the compressed data
		file.write(compressed,0,csize);
		
		//write a new nullHeadder after the record
		writeNullHeader(24+24+csize);
		//remove other records
		if (file.getFilePointer() < file.length()) {
			file.setLength(file.getFilePointer());
		}
		file.seek(file.getFilePointer()-24);
		readHeader();
	}
	
	public void resetDelete() throws IOException {
		file.seek(0);
		file.setLength(24);//Just the first header
		frame = -1;
		writeNullHeader(0);
		file.seek(0);
		readHeader();
	}
	
	public int getFrame() {
		return frame;
	}
	
	public double getTime() {
		return time;
	}
	
	public  boolean hasRecord() {
		if (bytesToEnd != 0) {
			return true;
		} else {
			return false;
		}
	}
	
}
