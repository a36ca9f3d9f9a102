package cn.seltanex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.regex.Matcher;

/**
 * 测试工具类：读取文本文件、写入文件、获得类文件路径
 */
public class UnitTestUtil {

	/**
	 * 读取输入流中的文本内容
	 * @param inputStream 输入流
	 * @return 流里的文本内容
	 * @throws Exception 一些异常
	 */
	public static String read(InputStream inputStream) throws Exception {
		StringBuilder buf = new StringBuilder();
		// Scanner reads with the platform default charset.
		Scanner in = new Scanner(inputStream);
		try {
			// hasNext looks for a further token, not a further line, so no separator follows the
			// last non-blank line; "a\n\n" reads back as "a".
			while (in.hasNextLine()) {
				buf.append(in.nextLine());
				if (in.hasNext())
					buf.append('\n');
			}
		} finally {
			in.close();
		}
		return buf.toString();
	}

	/**
	 * 将字符串写入文件
	 * @param filename 文件路径和文件名
	 * @param content 要写入的字符串内容
	 * @throws Exception 文件找不到等异常
	 */
	public static void writeFile(String filename, String content) throws Exception {
		// PrintWriter writes with the platform default charset, and the file is overwritten.
		PrintWriter out = new PrintWriter(new FileOutputStream(filename));
		try {
			out.print(content);
			if (out.checkError())
				throw new IOException("Failed to write " + filename);
		} finally {
			out.close();
		}
	}

	/**
	 * 将字符串数组（一行作为一个元素，元素不包含换行符）写入文件，并以换行符结尾
	 * @param filename 文件路径和文件名
	 * @param lines 要写入的内容
	 * @throws Exception 文件找不到等异常
	 */
	public static void writeFile(String filename, String[] lines) throws Exception {
		writeFile(filename, lines, true);
	}

	/**
	 * 将字符串数组（一行作为一个元素）写入文件
	 * @param filename 文件路径和文件名
	 * @param lines 要写入的内容
	 * @param endsWithSeparator 是否以换行符结尾
	 * @throws Exception 文件找不到等异常
	 */
	public static void writeFile(String filename, String[] lines, boolean endsWithSeparator) throws Exception {
		// lines must hold at least one element; an empty array reaches lines[-1] and throws.
		PrintWriter out = new PrintWriter(new FileOutputStream(filename));
		try {
			for (int i = 0; i < lines.length - 1; i++)
				out.println(lines[i]);
			if (endsWithSeparator)
				out.println(lines[lines.length - 1]);
			else
				out.print(lines[lines.length - 1]);
			if (out.checkError())
				throw new IOException("Failed to write " + filename);
		} finally {
			out.close();
		}
	}

	/**
	 * 获取指定类文件所在的类路径根目录
	 * @param clazz 类
	 * @return 类文件路径
	 * @throws Exception 类文件找不到等异常
	 */
	public static String getClassPath(Class<?> clazz) throws Exception {
		// The class name becomes a relative file path, and whatever precedes its first occurrence
		// in the resolved .class path is the root; for example,
		// /x/classes/cn/seltanex/util/UnitTestUtil.class gives /x/classes.
		String path = clazz.getName().replaceAll("\\.", Matcher.quoteReplacement(File.separator));
		String fullPath = new File(clazz.getResource(clazz.getSimpleName() + ".class").toURI()).getCanonicalPath();
		return new File(fullPath.substring(0, fullPath.indexOf(path))).getCanonicalPath();
	}
}
