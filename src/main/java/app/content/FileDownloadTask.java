/*
 * Downloads a file from a given URL into a local directory and reports where it was saved.
 * parseResponse copies a response stream into a file named from a timestamp plus the remote file's
 * extension, then returns a JSON object whose "Path" key is the shape onSuccess reads back.
 * onSuccess passes that path and the caller's tag to the listener, and onError passes the error
 * code on. Callbacks arriving while no listener is set are dropped.
 */
package app.content;

import android.content.Context;

import app.thumbs.ThreadPool;

import util.DateFields;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadTask extends ServerRequest {
	public interface DownloadListener {
		void onComplete(ThreadPool pool, String path, Object tag);

		void onError(ThreadPool pool, int errorCode);
	}

	DownloadListener listener;
	String directory, url;
	Object tag;

	public FileDownloadTask(Context context, String url, String directory, Object tag) {
		super(context);
		// The URL is the request address returned by getServerUrl.
		this.url = url;
		this.directory = directory;
		this.tag = tag;
	}

	@Override
	public void onError(int errorCode) {
		if (listener != null) {
			listener.onError(getPool(), errorCode);
		}
	}

	@Override
	public void onSuccess(JSONObject root) {
		if (listener != null) {
			try {
				// If "Path" is missing, the exception is printed and the listener is not notified
				// at all.
				String path = root.getString("Path");
				listener.onComplete(getPool(), path, tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected JSONObject parseResponse(InputStream is, String remoteFileName) {
		JSONObject root = null;
		try {
			String extension = "";
			// The extension is taken after the last dot of remoteFileName, e.g. "a.b.png" gives
			// ".png". A value with no dot gives no extension.
			int dot = remoteFileName.lastIndexOf(".");
			if (dot != -1)
				extension = remoteFileName.substring(dot);
			DateFields df = new DateFields();
			// For example, a timestamp T and remoteFileName "photo.jpg" give the path directory +
			// "/T.jpg".
			String filename = df.getTimestamp() + extension;
			String path = directory + "/" + filename;
			File file = new File(path);
			// try-with-resources closes both streams, flushing the buffered output before the path
			// is returned; the copy moves up to 4096 bytes per read until read returns -1.
			try (DataInputStream dis = new DataInputStream(is);
					DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)))) {
				byte[] buf = new byte[4096];
				int len;
				while (-1 != (len = dis.read(buf))) {
					dos.write(buf, 0, len);
				}
			}
			root = new JSONObject();
			root.put("Path", path);
			return root;
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return root;

	}

	@Override
	protected String getServerUrl() {
		return url;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

}
