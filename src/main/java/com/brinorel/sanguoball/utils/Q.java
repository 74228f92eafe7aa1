/*
 * Reads, writes and deletes files: most methods append the given path to the external storage
 * root, so callers pass a path starting with a separator. Errors are printed and swallowed, so
 * reads give "" or null instead of throwing.
 */
package com.brinorel.sanguoball.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class Q {
	
	public static String readFileSdcard(String fileName){
		String res="";
		try (FileInputStream fin = new FileInputStream(Environment.getExternalStorageDirectory()+fileName)) {
			// The file is sized by available() and read in one call, then decoded as UTF-8.
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	public static void writeFileSdcard(String fileName,String message){
		try (FileOutputStream fout =new FileOutputStream(Environment.getExternalStorageDirectory()+fileName)) {
	    	// getBytes here uses the platform default charset, while readFileSdcard decodes as
	    	// UTF-8.
	    	byte [] bytes = message.getBytes();
	    	fout.write(bytes);
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	/*创建路径*/
	public static void makeDir(String path){
		File dir = new File(Environment.getExternalStorageDirectory()+path);
		if (!dir.exists()) {
		  // mkdir creates only the last path segment, so its parent must already exist.
		  dir.mkdir();
		}
	}

	public static void put(String filePath, String data) {
		File f = new File(Environment.getExternalStorageDirectory()+filePath);
		BufferedWriter output = null;
		try {
			// FileWriter without append truncates any existing file; the finally block flushes and
			// closes it even if write throws.
			output = new BufferedWriter(new FileWriter(f), 1024);
			output.write(data);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getString(String filePath){
		File f = new File(Environment.getExternalStorageDirectory()+filePath);
		if (!f.exists()) {
			return null;
		}
		BufferedReader in = null;
		String data = "";
		try {
			in = new BufferedReader(new FileReader(f));
			String tmp;
			while ((tmp = in.readLine()) != null) {
				// Lines are joined with no separator, so line breaks are dropped from the returned
				// text.
				data += tmp;
			}
			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * 根据地址删除文件
	 * @param filePath
	 */
	public static void cleanCustomCache(String filePath) {
	    // Unlike the other methods, this path is used as given, not under the external storage
	    // root.
	    deleteFilesByDirectory(new File(filePath));
	}
	/**
	 * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
	 * @param directory
	 */
	public static void deleteFilesByDirectory(File directory) {
	    if (directory != null && directory.exists() && directory.isDirectory()) {
	        for (File item : directory.listFiles()) {
	            // Only direct children are removed; File.delete does not remove a non-empty
	            // subdirectory, and its result is ignored.
	            item.delete();
	        }
	    }
	}
}
