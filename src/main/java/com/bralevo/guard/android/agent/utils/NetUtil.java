/*
 * Builds the body of a multipart upload on the caller's stream and reads the reply back. Callers
 * write the text parts, then the file parts, then the closing delimiter with paramsEnd; the body
 * is only complete in that order.
 */
package com.bralevo.guard.android.agent.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

/**
 * 上传图片用的 multipart/form-data 请求体。分隔串与调用方 Content-Type 里写的
 * boundary=--my_boundary-- 一致：每段以 "--" + BOUNDARY 开头，整体以 "--" + BOUNDARY + "--" 结束。
 */
public class NetUtil {

	/**
	 * With PREFIX in front, each part opens with the line "----my_boundary--", so the Content-Type
	 * header must name exactly this value.
	 */
	private static final String BOUNDARY = "--my_boundary--";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	/** 文本参数，每个一段 */
	public static void writeStringParams(Map<String, String> textParams,
			DataOutputStream ds) throws IOException {
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			// A part is the delimiter line, its header, a blank line, the value and CRLF; an empty
			// map writes nothing.
			String part = PREFIX + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
					+ LINE_END + LINE_END + entry.getValue() + LINE_END;
			ds.write(part.getBytes("UTF-8"));
		}
	}

	/** 文件参数，每个一段，内容为文件的字节 */
	public static void writeFileParams(Map<String, File> fileParams,
			DataOutputStream ds) throws IOException {
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			File file = entry.getValue();
			// Guessed from the file name: "temphead.jpg" gives image/jpeg, and an unknown
			// extension falls back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			String head = PREFIX + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: " + (type != null ? type : "application/octet-stream")
					+ LINE_END + LINE_END;
			ds.write(head.getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				// Copied in 4 KB chunks, so a large image is never held in memory whole.
				while ((len = in.read(buffer)) != -1) {
					ds.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// Ends the file bytes with CRLF so the next delimiter starts on its own line.
			ds.write(LINE_END.getBytes("UTF-8"));
		}
	}

	/** 结束标志 */
	public static void paramsEnd(DataOutputStream ds) throws IOException {
		ds.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
		// Flushed here because this is the last write; any bytes still buffered below would
		// otherwise not reach the connection.
		ds.flush();
	}

	/** 读出服务器返回的全部内容（UTF-8） */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// Decoded only after the whole reply is read, so a multi-byte UTF-8 character split
		// between two 4 KB reads still comes out whole. The stream is already closed at this
		// point.
		return out.toString("UTF-8");
	}
}
