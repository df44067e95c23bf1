/*
 * Static helpers for files: reading a whole text file into one string, writing or appending a
 * string, and copying an input stream into a file.
 */
package com.oblalia.libraries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class CustomFile {
	public static String readFile(File file) throws Exception {
	    FileReader fr = new FileReader(file);
	    BufferedReader buf = new BufferedReader(fr,8192);
	    try {
	      String str;
	      StringBuffer inLine = new StringBuffer();
	      // readLine strips line terminators, so lines are joined with nothing between them; an
	      // empty file gives an empty string.
	      while ((str=buf.readLine()) != null) {
	        inLine.append(str);
	      }
	      return inLine.toString();
	    }
	    finally {
	      buf.close();
	      fr.close();
	    }
	  }
	
	public static void writeFile(File file, String content, boolean append) throws IOException {
		// When append is true, content is added at the end; when it is false, the file is
		// replaced. The writer uses the platform default charset.
		FileOutputStream fos = new FileOutputStream(file, append);
	    OutputStreamWriter osw = new OutputStreamWriter(fos);
	    osw.write(content);
	    osw.close(); 
	}

	/**
	 * Copies the stream in 1 KB chunks, then closes both the file and inputStream, also when the
	 * copy fails.
	 */
	public static void writeMultimediaFile(InputStream inputStream, File file) throws IOException {		
		FileOutputStream fOut = new FileOutputStream(file);
		try {
		byte[] buffer = new byte[1024];
	    int count = -1;

	    // read returns -1 at end of stream; only count bytes are written because the last chunk
	    // may be partial.
	    while ((count = inputStream.read(buffer)) != -1) {
	        fOut.write(buffer, 0, count);
	    }
		} finally {
		fOut.close();
		inputStream.close();
		}
	}
}
