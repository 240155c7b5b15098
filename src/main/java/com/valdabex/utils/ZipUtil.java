/*
 * Builds and reads ZIP archives with the Apache Ant zip classes, using GBK for entry names. The
 * zip overloads create the archive's parent directories and then add entries through the private
 * writeToZip helpers: in-memory bytes for PicBean lists, recursive file walks for paths. The unzip
 * variants walk the entries and copy each one to a target file through writeToDir. A manifest of
 * name;size lines written by createFileList can be checked against an archive's entries with
 * compare.
 */
package com.valdabex.utils;

import com.valdabex.bean.PicBean;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {
	
	/**
	 * 压缩
	 * @param zipFilePath : 压缩包保存路径
	 * @param pics : 需要压缩的文件
	 * @throws Exception  
	 */
	public static void zip(String zipFilePath, List<PicBean> pics)throws Exception  {
		File zipFile = new File(zipFilePath);
		
		if (!zipFile.exists()) { //zip package if is not exists.
			// Parent directories are created first so that the archive path can be opened for
			// writing.
			String parentPath = zipFile.getParent();
			File parentFile = new File(parentPath);
			parentFile.mkdirs();
			zipFile.createNewFile();
		}
		// FileOutputStream truncates an existing archive, so each zip call replaces its contents
		// rather than adding to them.
		ZipOutputStream out = new ZipOutputStream(
				new FileOutputStream(zipFile));
		try {
		// GBK entry names match the encoding the unzip methods use to open archives.
		out.setEncoding("gbk");
		for(int i=0;i<pics.size();i++){
			PicBean pic=pics.get(i);
			// Entry names are the bean's file path plus a 1-based index and ".jpg", e.g. path
			// "img/" and the second picture give "img/2.jpg"; entries follow list order.
			writeToZip(out, pic.getFilePath()+(i+1)+".jpg", PicUtil.Bitmap2Bytes(pic.getPicData()));
		}
		out.flush();
		} finally {
			out.close();
		}
	}
	
	/**
	 * 压缩
	 * @param zipFilePath : 压缩包保存路径
	 * @param fromZipFileArray : 需要压缩的文件
	 * @throws Exception  
	 */
	public static void zip(String zipFilePath, String[] fromZipFileArray)throws Exception {
		File zipFile = new File(zipFilePath);
		
		if (!zipFile.exists()) { //zip package if is not exists.
			String parentPath = zipFile.getParent();
			File parentFile = new File(parentPath);
			parentFile.mkdirs();
			zipFile.createNewFile();
		}
		ZipOutputStream out = new ZipOutputStream(
				new FileOutputStream(zipFile));
		out.setEncoding("gbk");
		
		// Paths that don't exist are skipped without notice.
		for(String filename : fromZipFileArray)
		{
			File f = new File(filename);
			if(f.exists()){
				// Skips the zip itself, and also any directory that contains it.
				if( !zipFilePath.equals(filename) && !zipFilePath.startsWith(filename.endsWith(File.separator) ? filename : filename + File.separator)){  	//cann't zip the output file self
					// Each top-level path starts with an empty base, so a directory "/a/pics"
					// yields entries like "pics/x.jpg", and a file "/a/b.txt" yields "b.txt".
					writeToZip(out, new File(filename), "");
				}
			}
		}
		
		out.flush();
		out.close();
	}
	
	/**
	 * 解压缩
	 * @param zipFilePath : 压缩包路径
	 * @param unzipFilePath : 解压缩存放路径
	 * @throws Exception 
	 */
	public static List<String> unzip(String zipFilePath, String unzipFilePath) throws Exception {
		List<String> result=new ArrayList<String>();
		@SuppressWarnings("rawtypes")
		Enumeration entries;
		ZipFile zipfile = new ZipFile(zipFilePath, "gbk");
		try {
		entries = zipfile.getEntries();
		File baseDir = new File(unzipFilePath + File.separator);
		int i=1;
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// Entry names are joined to the target path unchanged, so isInsideDir is what rejects
			// names such as "../x" that resolve outside unzipFilePath. A rejected entry aborts
			// with IOException after earlier entries have already been written.
			String filepath = unzipFilePath + File.separator + entry.getName();
			if (!isInsideDir(baseDir, new File(filepath))) {
				throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
			}

			writeToDir(zipfile, entry, new File(filepath));
			// Directory entries are still added to the result, although writeToDir writes nothing
			// for them.
			result.add(filepath);
			i++;
		}
		return result;
		} finally {
			zipfile.close();
		}
	}
	
	/**
	 * 解压缩
	 * @param zipFilePath : 压缩包路径
	 * @param unzipFilePath : 解压缩存放路径
	 * @throws Exception 
	 */
	public static List<String> unAdzip(String zipFilePath, String unzipFilePath) throws Exception {
		List<String> result=new ArrayList<String>();
		@SuppressWarnings("rawtypes")
		Enumeration entries;
		ZipFile zipfile = new ZipFile(zipFilePath, "gbk");
		try {
		entries = zipfile.getEntries();
		int i=1;
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			entry.getName().toString();
			// The entry name is ignored: the n-th entry becomes adN.png in unzipFilePath, e.g. the
			// third is written to ad3.png. Directory entries also use up an index.
			String filepath = unzipFilePath + File.separator +"ad" +i+".png";

			writeToDir(zipfile, entry, new File(filepath));
			result.add(filepath);
			i++;
		}
		return result;
		} finally {
			zipfile.close();
		}
	}
	
	/**
	 * 解压缩
	 * @param zipFilePath : 压缩包路径
	 * @param unzipFilePath : 解压缩存放路径
	 * @throws Exception 
	 */
	public static List<String> unUserzip(String zipFilePath, String unzipFilePath) throws Exception {
		List<String> result=new ArrayList<String>();
		@SuppressWarnings("rawtypes")
		Enumeration entries;
		ZipFile zipfile = new ZipFile(zipFilePath, "gbk");
		try {
		entries = zipfile.getEntries();
		int i=1;
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			entry.getName().toString();
			// Every entry targets the same user.jpg, so each file entry overwrites the one before,
			// and the result lists that path once per entry.
			String filepath = unzipFilePath + File.separator +"user" +".jpg";

			writeToDir(zipfile, entry, new File(filepath));
			result.add(filepath);
			i++;
		}
		return result;
		} finally {
			zipfile.close();
		}
	}
	
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison. The added
		// trailing separator keeps a sibling such as "/data/out2" from matching the base
		// "/data/out".
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * @param out
	 * @param fromZipFile
	 * @param base
	 * @throws Exception
	 */
	private static void writeToZip(ZipOutputStream out, File fromZipFile,
			String base) throws Exception {
		if (fromZipFile.isDirectory()) {
			// Recursion carries the relative base down, and each directory level adds its name and
			// a separator; an empty directory adds no entry.
			File[] files = fromZipFile.listFiles();
			for (File file : files) {
				writeToZip(out, file, base+fromZipFile.getName()+File.separator);
			}
		} else {
			addFileToZip(out, fromZipFile, base+fromZipFile.getName());
		}
	}
	
	/**
	 * @param out
	 * @param fullFileName
	 * @param data
	 * @throws IOException
	 */
	private static void writeToZip(ZipOutputStream out, String fullFileName, byte[] data) throws IOException{
		ZipEntry entry = new ZipEntry(fullFileName);
		// The whole array becomes one entry, which the next putNextEntry or close finishes.
		out.putNextEntry(entry);
		out.write(data, 0, data.length);
		out.flush();
	}
	
	/**
	 * 压缩
	 * @param out
	 * @param file
	 * @param base
	 * @throws Exception
	 */
	private static void addFileToZip(ZipOutputStream out, File file,
			String base) throws Exception {
		// Copies in 1 KB chunks; only the input is closed here, and the archive stream stays open
		// for later entries.
		byte[] buff = new byte[1024];
		ZipEntry entry = new ZipEntry(base);
		out.putNextEntry(entry);
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
		int count = 0;
		while ((count = in.read(buff, 0, buff.length)) != -1) {
			out.write(buff, 0, count);
		}
		} finally {
			in.close();
		}
		out.flush();
	}
	
	/**
	 * 解压
	 * @param zip
	 * @param entry
	 * @param toFile
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	private static void writeToDir(ZipFile zip, ZipEntry entry, File toFile) throws Exception {
		// Directory entries create nothing; directories appear only as parents of file entries.
		if(!entry.isDirectory()){
			File file = toFile.getParentFile();
			if(!file.exists()){
				file.mkdirs();
			}
			// An existing file at toFile is overwritten.
			FileOutputStream fos = new FileOutputStream(toFile);  
			
	        byte buffer[] = new byte[1024];
			try {
			InputStream is = zip.getInputStream(entry);
			try {
			int len = 0;
			while((len = is.read(buffer, 0, buffer.length)) != -1){
				fos.write(buffer, 0, len);
			}
			} finally {
				is.close();
			}
			} finally {
				fos.close();
			}
		}
	}
	
	/**
	 * 创建文件列表
	 * @param saveDir
	 * @param map
	 * @param listFileName
	 * @throws Exception
	 */
	public static void createFileList(String saveDir, Map map, String listFileName) throws Exception{
		// Any existing list file is deleted and rewritten with one key;value line per map entry,
		// in the map's iteration order. Keys and values must not contain ';', because
		// getListFileList splits on it.
		File file = new File(saveDir+"/"+listFileName);
		if(file.exists()){
			file.delete();
		}
		file.createNewFile();
		Set set = map.entrySet();
		Iterator iterator = set.iterator();
		FileWriter fw = new FileWriter(file);
		while(iterator.hasNext()){
			Map.Entry entry = (Map.Entry)iterator.next();
			fw.write(entry.getKey()+";"+entry.getValue()+"\n");
		}
		fw.close();
	}
	
	/**
	 * 获取文件列表
	 * @param listFilePath
	 * @return
	 * @throws Exception
	 */
	public static Map<String,Long> getListFileList(String listFilePath)throws Exception{
		Map<String,Long> map = new HashMap<String, Long>();
		BufferedReader br = new BufferedReader(new FileReader(listFilePath));
		try {
		String str = null;
		while((str = br.readLine()) != null){
			// Each line must read name;number, e.g. "pics/1.jpg;2048" maps to 2048. A line without
			// ';' or with a non-numeric size throws, and a repeated name keeps its last size.
			String[] s = str.split(";");
			map.put(s[0], Long.valueOf(s[1]));
		}
		} finally {
			br.close();
		}
		return map;
	}
	
	/**
	 * 获取压缩包中的文件列表及文件大小
	 * @param zipFilePath
	 * @return
	 * @throws Exception
	 */
	public static Map<String,Long> getZipFileList(String zipFilePath) throws Exception {
		Map<String,Long> map = new HashMap<String, Long>();
		ZipFile zipfile = new ZipFile(zipFilePath, "gbk");
		Enumeration entries = zipfile.getEntries();
		while (entries.hasMoreElements()) {
	        ZipEntry entry = (ZipEntry) entries.nextElement();
	        if (entry.isDirectory()) {
	        }else{
	        	// Backslashes become forward slashes so that names match '/' manifest keys;
	        	// directories are left out of the map, and getSize gives -1 when the size is
	        	// unknown.
	        	String filename = entry.getName().replaceAll("\\\\","/");
				long filesize = entry.getSize();
				map.put(filename, filesize);
	        }
	    }
		zipfile.close();
		return map;
	}
	
	/**
	 * 压缩包中的文件列表与清单文件中的文件大小比较
	 * @param zipFilePath
	 * @param checkListFile
	 * @return
	 * @throws Exception
	 */
	public static boolean compare(String zipFilePath, String checkListFile)throws Exception{
		boolean result = true;
		Map<String,Long> zlist = getZipFileList(zipFilePath);
		Map<String,Long> clist = getListFileList(checkListFile);
		// Equal sizes, plus every archive name found in the list with the same size, mean both
		// maps hold the same keys. Example: archive {a:10, b:5} against list {a:10, b:6} fails at
		// b.
		if(zlist.size() != clist.size()){
			result = false;
		}else
		{
			Set<String> key = zlist.keySet();
			for (Iterator it = key.iterator(); it.hasNext();) {
				String s = (String)it.next();
				if(!clist.containsKey(s) || zlist.get(s).longValue() != clist.get(s).longValue()){
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	public static void zip(String zipFilePath, File file)throws Exception {
		// A directory's direct children become the top-level paths, so their own names, not the
		// directory's name, start the entries; a plain file is zipped alone.
		if(file.isDirectory()){
			String[] files = new String[file.list().length];
			File[] fils = file.listFiles();
			for(int i = 0;i<fils.length;i++){
				files[i] = fils[i].getAbsolutePath();
			}
			zip(zipFilePath,files);
		}else{
			zip(zipFilePath,new String[]{file.getAbsolutePath()});
		}
	}
	
	/**
	 * 检查文件夹是否存在，如果存在就按照原名称压缩并返回true, 否则返回false
	 * @param zipFileDir 所要生成的压缩文件的存放目录
	 * @param zipFileName 所要生成的压缩文件的名称
	 * @param imageDirPath 该文件夹下的所有文件及子文件夹将进行压缩
	 * @return 创建zip文件是否成功
	 */
	public static boolean zipDirFile(String zipFileDir, String zipFileName, String imageDirPath){
		// The directory itself is passed in, so entries keep its name as a prefix, e.g.
		// "/sd/images/a.jpg" becomes "images/a.jpg". The result is true only if the source is an
		// existing directory and the archive exists afterwards; any exception is printed and gives
		// false.
		boolean isZip= false;
		File fileImages=new File(imageDirPath);
		File dirTemp = new File(zipFileDir);   //压缩文件的的存放路径
		if(!dirTemp.isDirectory()){
			dirTemp.mkdirs();
		}
		try {
			if(fileImages.exists()){
				if(fileImages.isDirectory()){
					String[] needZip=new String[1];
					needZip[0]=imageDirPath;
					zip(zipFileDir  +"/"+ zipFileName,  needZip);
					File testIsZip = new File( zipFileDir  +"/"+ zipFileName);
					if(testIsZip.exists()){
						isZip = true;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return isZip;
	}

}
