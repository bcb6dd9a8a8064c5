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
		void onComplete(ThreadPool instance, String path, Object tag);

		void onError(ThreadPool tp, int errorCode);
	}

	DownloadListener listener;
	String directory, cacheKey;
	Object tag;

	public FileDownloadTask(Context con, String url, String dir, Object t) {
		super(con);
		// The URL doubles as the request address returned by getServerUrl.
		cacheKey = url;
		directory = dir;
		tag = t;
	}

	@Override
	public void onError(int errorCode) {
		// A listener is optional. Without one, errors and results are ignored.
		if (listener != null) {
			listener.onError(getPool(), errorCode);
		}
	}

	@Override
	public void onSuccess(JSONObject root) {
		if (listener != null) {
			try {
				// "Path" is the key written by parseResponse.
				String path = root.getString("Path");
				listener.onComplete(getPool(), path, tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected JSONObject parseResponse(InputStream is, String mime) {
		JSONObject root = null;
		try {
			String type = "";
			// The extension is taken after the last dot of mime, e.g. "a.b.png" gives ".png". A
			// value with no dot gives no extension.
			int dot = mime.lastIndexOf(".");
			if (dot != -1)
				type = "." + mime.substring(dot).substring(1);
			DateFields df = new DateFields();
			// Files are named by timestamp, so an existing file with the same name in the
			// directory is overwritten.
			String filename = df.getTimestamp() + type;
			String path = directory + "/" + filename;
			File cacheDir = new File(path);
			try (DataInputStream dis = new DataInputStream(is);
					DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(cacheDir)))) {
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
		// Returns null when writing the file or building the JSON fails.
		return root;

	}

	@Override
	protected String getServerUrl() {
		return cacheKey;
	}

	public void setListener(DownloadListener l) {
		listener = l;
	}

}
