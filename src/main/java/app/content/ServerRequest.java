/*
 * Runs one HTTP request and turns its JSON reply into a callback. process asks getServerUrl for
 * the address, and send picks the multipart, GET or POST sender through shouldUseMultipart and
 * shouldUseGet. The senders gather fields from addParams (and files from addFiles for multipart),
 * read the status, and pass a 200 body to parseResponse. A non-null JSONObject goes to onSuccess,
 * while null goes to onError with lastResponseCode, the state the senders share with process. The
 * default getServerUrl, onSuccess and onError throw NullPointerException, so process completes
 * only through a subclass that overrides them.
 */
package app.content;

import android.content.Context;
import android.util.Pair;

import app.thumbs.PoolTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import p5.Logger;

public class ServerRequest extends PoolTask {

    /**
     * Starts at 200 and changes only when a sender reads a status. If a request fails earlier, for
     * example on a malformed URL or a connect error, process reports the leftover value, which is
     * 200 on a fresh instance.
     */
    private int lastResponseCode = HttpURLConnection.HTTP_OK;
    private final String boundary;

    public ServerRequest(Context context){
        super(context);
        // Fixed per instance and shared by every part writer and the Content-Type header, which
        // must all agree. %x prints the int as unsigned hex, so a hash of -1 gives "ffffffff".
        boundary = String.format("%x", new Random().hashCode());
    }

    /**
     * Writes one multipart section: the delimiter line, the Content-Disposition and Content-Type
     * headers, a blank line, the raw file bytes, then CRLF.
     */
    private void writeFilePart(File file, DataOutputStream output, String name, String filename) throws IOException{
        StringBuilder lines = new StringBuilder();
        lines.append("--").append(boundary).append("\r\n");
        lines.append("Content-Disposition: form-data; name=\"").append(name).append("\"; ").append("filename=\"").append(filename).append("\"\r\n");
        lines.append("Content-Type: application/octet-stream\r\n\r\n");
        output.writeBytes(lines.toString());

        final int buffer_size = 1024;
        byte[] buffer = new byte[buffer_size];
        InputStream in = new FileInputStream(file);
        try {
            int read;
            // read returns -1 only at end of file. Each chunk of up to 1024 bytes is copied
            // unchanged.
            while ((read = in.read(buffer, 0, buffer_size)) > -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // The CRLF ends the part body so that the next delimiter or the trailer starts on its own
        // line.
        output.writeBytes("\r\n");

    }

    private void writeTextPart(DataOutputStream output, String name, String value) throws IOException{
        StringBuilder lines = new StringBuilder();
        lines.append("--").append(boundary).append("\r\n");
        lines.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n\r\n");
        // writeBytes keeps only the low 8 bits of each char, so the headers, including name, go
        // out one byte per char, while the value below is sent as UTF-8.
        output.writeBytes(lines.toString());
        output.write(value.getBytes("UTF-8"));
        output.writeBytes("\r\n");
    }

    private void writeTrailer(DataOutputStream output) throws IOException{
        StringBuilder lines = new StringBuilder();
        // The closing delimiter is the boundary with "--" on both sides, and it must come after
        // every part.
        lines.append("--").append(boundary).append("--\r\n");
        output.writeBytes(lines.toString());
    }

    /**
     * Joins encoded name=value pairs with '&' in list order. For example, [("a","1"),("b","x y")]
     * gives "a=1&b=x+y", since URLEncoder turns a space into '+'.
     */
    private String buildQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        boolean first = true;
        for(Pair<String, String> param : params){
            if(first)
                first = false;
            else
                query.append("&");
            if(param.second == null)
                Logger.log("");
            query.append(URLEncoder.encode(param.first, "UTF-8"));
            query.append("=");
            query.append(URLEncoder.encode(param.second, "UTF-8"));
        }
        return query.toString();
    }


    @Override
    public void process() {
        String url = getServerUrl();
        if(url != null){
            Logger.log("ServerUrl=" + url);
            JSONObject result = send(url);
            // send returns null for a non-200 status, any caught exception, or a body that is not
            // JSON. For example, a 200 reply with an unparsable body ends in onError(200).
            if(result == null){
                onError(getLastResponseCode());
            }
            else{
                onSuccess(result);
            }
        }
        else{
            Logger.log("ServerUrl=null");
            // 0 is not an HTTP status, so it marks the missing-URL case apart from server
            // failures.
            onError(0);
        }
    }

    protected String getServerUrl(){
        // The default throws, so process cannot get past this call unless a subclass supplies the
        // URL.
        throw new NullPointerException();
    }

    /**
     * Hook for subclasses to append (name, value) form fields. The list starts empty, and its
     * order is the order on the wire.
     */
    protected void addParams(List<Pair<String, String>> params){
    }

    /**
     * Each pair is (form field name, file path). Only the last path segment is sent as the
     * filename, so "/sdcard/a/b.jpg" is sent as "b.jpg".
     */
    protected void addFiles(List<Pair<String, String>> files){
    }

    protected JSONObject send(String urlString){

        // Multipart is checked first and wins over GET. With the default flags (false, true), GET
        // is used.
        if(shouldUseMultipart()){
            return sendMultipart(urlString);
        }
        else if(shouldUseGet()){
            return sendGet(urlString);
        }
        else{
            return sendPost(urlString);
        }


    }

    public JSONObject sendMultipart(String urlString){

        JSONObject result = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", boundary));
            // getOutputStream opens the connection, so every request property must be set before
            // this line.
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            {
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                addParams(params);
                // All text fields are written before any file part, and the trailer follows both
                // loops.
                for(int i = 0; i < params.size(); i++){
                    Pair<String, String> param = params.get(i);
                    writeTextPart(outStream, param.first, param.second);
                }
            }
            {
                List<Pair<String, String>> files = new ArrayList<Pair<String, String>>();
                addFiles(files);
                for(int i = 0; i < files.size(); i++){
                    Pair<String, String> file_data = files.get(i);
                    File file = new File(file_data.second);
                    writeFilePart(file, outStream, file_data.first, file.getName());
                }
            }
            writeTrailer(outStream);


            // getResponseCode finishes sending the request and blocks until the status line
            // arrives.
            int responseCode = connection.getResponseCode();
            // Stored before the 200 check so process can pass the failing code to onError.
            lastResponseCode = responseCode;
            if(responseCode == HttpURLConnection.HTTP_OK){
                String filename = "";
                String disposition = connection.getHeaderField("Content-Disposition");
                if(disposition != null && disposition.indexOf("=") != -1){
                    // The value is everything after the first '=' up to any next '='. Unlike the
                    // other senders, the quotes are kept here, so 'attachment; filename="r.json"'
                    // yields "\"r.json\"".
                    filename = disposition.split("=")[1];
                }
                InputStream in = connection.getInputStream();
                result = parseResponse(in, filename);
            }
            else{
                Logger.log(String.valueOf(responseCode));
            }

        }catch(MalformedURLException mue) {
            mue.printStackTrace();
        }catch(ProtocolException pe) {
            pe.printStackTrace();
        }catch(IOException ioe) {
            ioe.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            // Runs on every path, including exceptions, so the connection is always released once
            // it has been opened.
            if ( connection != null )
                connection.disconnect();
        }

        return result;

    }

    public JSONObject sendGet(String urlString){

        Logger.log("doBackgroundNormalGet");
        JSONObject result = null;
        HttpURLConnection connection = null;
        try {

            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Redirects are not followed. A 3xx status lands in the else branch, is logged, and
            // leaves result null.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept-Language", "ja");
            connection.connect();

            int responseCode = connection.getResponseCode();
            lastResponseCode = responseCode;
            if(responseCode == HttpURLConnection.HTTP_OK){
                String filename = "";
                String disposition = connection.getHeaderField("Content-Disposition");
                if(disposition != null && disposition.indexOf("=") != -1){
                    // For 'attachment; filename="r.json"', split gives "\"r.json\"", and the
                    // substring below gives "r.json". A value shorter than two characters makes
                    // substring throw, and the catch-all turns that into a null result.
                    filename = disposition.split("=")[1];
                    // strip the surrounding quotes
                    filename = filename.substring(1, filename.length()-1);
                }
                InputStream in = connection.getInputStream();
                result = parseResponse(in, filename);
            }
            else{
                Logger.log(String.valueOf(responseCode));
            }

        }catch(MalformedURLException mue) {
            mue.printStackTrace();
        }catch(ProtocolException pe) {
            pe.printStackTrace();
        }catch(IOException ioe) {
            ioe.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if ( connection != null )
                connection.disconnect();
        }

        return result;
    }

    public JSONObject sendPost(String urlString){

        JSONObject result = null;
        HttpURLConnection connection = null;
        try {

            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept-Language", "ja");
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            {
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                addParams(params);
                // With no params, nothing is written and the POST goes out with an empty body.
                if(params.size() > 0){
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(buildQuery(params));
                    writer.flush();
                    // Closing the writer also closes os. The os.close below covers the path where
                    // no writer was created.
                    writer.close();
                }
            }
            os.close();

            // getOutputStream has already connected, so under URLConnection's rules this call is
            // ignored.
            connection.connect();

            int responseCode = connection.getResponseCode();
            lastResponseCode = responseCode;
            if(responseCode == HttpURLConnection.HTTP_OK){
                String filename = "";
                String disposition = connection.getHeaderField("Content-Disposition");
                if(disposition != null && disposition.indexOf("=") != -1){
                    filename = disposition.split("=")[1];
                    // strip the surrounding quotes
                    filename = filename.substring(1, filename.length()-1);
                }
                InputStream in = connection.getInputStream();
                result = parseResponse(in, filename);
            }
            else{
                Logger.log(String.valueOf(responseCode));
            }

        }catch(MalformedURLException mue) {
            mue.printStackTrace();
        }catch(ProtocolException pe) {
            pe.printStackTrace();
        }catch(IOException ioe) {
            ioe.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if ( connection != null )
                connection.disconnect();
        }

        return result;
    }

    /**
     * readLine drops line terminators, so the lines are joined with no separators. Bytes are
     * decoded with the platform default charset. An IO or JSON failure returns null, which process
     * reports through onError.
     */
    protected JSONObject parseResponse(InputStream in, String filename){
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String result = "";
        try {
            String line;
            while ((line=reader.readLine()) != null) {
                result += line;
            }
            Logger.log(result);
            return new JSONObject(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the status from the most recent sender call, or the earlier value if that call never
     * got a status.
     */
    public int getLastResponseCode(){
        return lastResponseCode;
    }

    /**
     * Default false. Subclasses return true to make send use sendMultipart.
     */
    public boolean shouldUseMultipart(){
        return false;
    }

    /**
     * Default true, consulted only when multipart is off. Returning false makes send use sendPost.
     */
    public boolean shouldUseGet(){
        return true;
    }

    /**
     * The default throws, so a subclass overrides it to receive the parsed reply.
     */
    public void onSuccess(JSONObject data){
        throw new NullPointerException();
    }

    /**
     * Gets the HTTP status, 0 when there was no URL, or the leftover lastResponseCode. The default
     * throws.
     */
    public void onError(int responseCode){
        throw new NullPointerException();
    }

}
