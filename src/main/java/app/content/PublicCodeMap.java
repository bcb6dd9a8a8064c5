/*
 * Maps a prefecture-plus-municipality name to its public code, using a table loaded once from
 * PublicCode.csv into a shared instance.
 */
package app.content;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.io.CsvReader;

public class PublicCodeMap {
	HashMap<String,String> codeMap=new HashMap<String,String>();
	static PublicCodeMap instance=null;
	
	public PublicCodeMap(Context ctx) {
		loadCodes(ctx);
	}
	
	public static PublicCodeMap getInstance(Context ctx) {
		// Only the first call's Context is used; later calls return the same map.
		if(instance==null) {
			instance=new PublicCodeMap(ctx);
		}
		return instance;
	}
	
	private void loadCodes(Context ctx) {
		CsvReader csv=new CsvReader();
		ArrayList<String[]> list=csv.read(ctx, "PublicCode.csv");
		for(int i=0;i<list.size();i++) {
			String[] record=list.get(i);
			String code=record[0];
			// For example "新潟県" and "柏崎市" give the key "新潟県柏崎市"; if a key repeats, the later row
			// wins.
			String definition=record[1]+record[2];
			codeMap.put(definition,code);
		}
	}
	/**
	 * 与えた都道府県名+市区町村名(e.g."新潟県柏崎市")に対応するコードを返す
	 * @param definition
	 * @return the code, or null if unknown
	 */
	public String getCode(String definition) {
		return codeMap.get(definition);
	}
}
