/*
 * Reads a text file from the app's assets as UTF-8 and turns each non-empty line into an array of
 * comma-separated fields, with no quoting rules.
 */
package app.io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import p5.Logger;

/**
 * アセットのCSVファイルを読み込みます。
 */
public class CsvReader {

    /**
     * @return one String[] per non-empty line, split at commas; empty when the file can't be read
     */
    public ArrayList<String[]> read(Context context, String fileName) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    // Limit -1 keeps trailing empty fields, so "a,b," gives ["a","b",""].
                    rows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            // Rows read before the failure stay in the list and are still returned.
            Logger.error("CSV読み込み失敗 " + fileName);
        }
        return rows;
    }
}
