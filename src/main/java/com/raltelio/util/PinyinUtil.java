/*
 * Converts Chinese characters and ASCII letters into pinyin by reading fixed six-byte records from
 * the file given by PinyinSource, indexed by each character's distance from 0x4e00. The two
 * private toPinyin overloads do the lookup, one for a single char and one for a whole string. The
 * public methods build on them to join full spellings, take initials or give a first letter. Some
 * place names and prefixes return hard-coded answers before any lookup. Uppercase letters are
 * lowered, and other symbols are skipped.
 */
package com.raltelio.util;

import android.content.Context;

import com.raltelio.data.PinyinSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class PinyinUtil {
	/**
	 * Returns null for any character outside A–Z, a–z, 12295 and 0x4e00–0x9fa5, and also when
	 * opening or reading the file fails.
	 */
	private static String toPinyin(Context context, char ch) {
		String str = null;
		if (ch >= 'A' && ch <= 'Z') {// 大写原字符
			str = String.valueOf((char) (ch + 0x20));
		} else if (ch >= 'a' && ch <= 'z') {// 小写原字符
			str = String.valueOf(ch);
		}
		else if(ch == 12295){//中文数字'0'
			str = "ling";
		}else if(ch < 0x4e00){
			str = null;//其他符号
		}else if (ch <= 0x9fa5) {// 中文
			// 拼音库中每个汉字占6个字节，从0x4e00开始
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(PinyinSource.getFile(context), "r");
				 // Each character owns six bytes, so 0x4e01 seeks to byte 6; trim then strips the
				 // padding left by shorter spellings.
				 long offset = (ch - 0x4e00) * 6;
				 raf.seek(offset);
				 byte[] buff = new byte[6];
				 raf.read(buff);
				 str = new String(buff).trim();
			} catch(FileNotFoundException ex) {
			}catch(IOException ex) {
			}finally {
				if(raf != null) {
					try {
						raf.close();
					} catch(IOException ex) {}
				}
			}
		}
		return str;
	}

	/**
	 * Opens the file once for the whole string. Each Chinese syllable is followed by a space, but
	 * letters get none, so "ab" followed by a Chinese character yields "ab" fused with that
	 * syllable. An IOException partway through returns only the text built so far.
	 */
	private static String toPinyin(Context context, String s) {
		StringBuffer sb = new StringBuffer("");
		String str = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(PinyinSource.getFile(context), "r");
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch >= 'A' && ch <= 'Z') {// 大写原字符
					sb.append((char) (ch + 0x20));
				} else if (ch >= 'a' && ch <= 'z') {// 小写原字符
					sb.append(ch);
				} else if (ch == 12295) {// 中文数字'0'
					sb.append("ling").append(' ');
				} else if (ch >= 0x4e00 && ch <= 0x9fa5) {// 中文
					long offset = (ch - 0x4e00) * 6;
					raf.seek(offset);
					byte[] buff = new byte[6];
					raf.read(buff);
					str = new String(buff).trim();
					sb.append(str).append(' ');
				}
			}
		} catch (FileNotFoundException ex) {
		}catch (IOException ex) {
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ex) {
				}
			}
		}
		return sb.toString().trim();
	}

	/**
	 * 将汉字字符转为全拼
	 * @param ch
	 */
	public static String toPinyinAll(Context context, char ch){
		String str = toPinyin(context, ch);
		return str == null ? "" : str.replaceAll(" ", "");
	}
	/**
	 * 将汉字字符串转为全拼
	 * @param s
	 */
	public static String toPinyinAll(Context context, String s) {
		if("长春".equals(s.trim()))
			return "changchun";
		if("厦门".equals(s))
			return "xiamen";
		if("重庆".equals(s))
			return "chongqing";
		return toPinyin(context, s).replaceAll(" ", "");
	}
	
	/**
	 * 将汉字字符转为简拼
	 * @param ch
	 */
	public static String toPinyinShort(Context context, char ch){
		String str = toPinyin(context, ch);
		return str == null || str.length() == 0 ? "" : str.substring(0, 1);
	}
	/**
	 * 将汉字字符串转简拼
	 * @param s
	 */
	public static String toPinyinShort(Context context, String s) {
		if("长春".equals(s.trim()))
			return "cc";
		if("长沙".equals(s))
			return "cs";
		if("长治".equals(s))
			return "cz";
		if("厦门".equals(s))
			return "xm";
		if("重庆".equals(s))
			return "cq";
		if("日喀则".equals(s))
			return "xgz";
		// Because letters carry no separator, a run of letters plus the following syllable forms
		// one token and contributes only its first letter.
		String[] str = toPinyin(context, s).split(" ");
		StringBuffer sb = new StringBuffer();
		for (String temp : str) {
			if (temp.length() > 0)
				sb.append(temp.charAt(0));
		}
		return sb.toString();
	}
	
	public static String getFirstPinyin(Context context, String s){
		if(s.startsWith("长")){
			return "c";//长春
		}if(s.startsWith("厦")){
			return "x";//厦门
		}if(s.startsWith("重")){
			return "c";//重庆
		}if(s.startsWith("日喀")){
			return "x";//日喀则
		}if(s.startsWith("@")){
			// Strings starting with '@' or '#' return a Chinese character rather than a letter.
			return "定";
		}
		if(s.startsWith("#")){
			return "热";
		}
		String pinyin = toPinyin(context, s);
		return pinyin.length() > 0 ? String.valueOf(pinyin.charAt(0)) : "";
	}
	public static char getFirstPinyinChar(Context context, String s){
		if(s.startsWith("长")){
			return 'c';//长春
		}else if(s.startsWith("厦")){
			return 'x';//厦门
		}else if(s.startsWith("重")){
			return 'c';//重庆
		}else
			return toPinyin(context, s).charAt(0);
	}
}
