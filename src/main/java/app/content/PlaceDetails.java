package app.content;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each section is parsed in its own try block, so a missing or malformed section affects only its
 * own fields and the rest still load.
 */
public class PlaceDetails {
	/**
	 * With verbose false, parse errors are swallowed silently.
	 */
	boolean verbose = false;

	public ArrayList<Description> descriptions = new ArrayList<Description>();

	public ArrayList<Genre> genres = new ArrayList<Genre>();
	public ArrayList<PlaceName> names = new ArrayList<PlaceName>();
	public Place place;
	public ArrayList<View2> views = new ArrayList<PlaceDetails.View2>();
	public Visit visit;
	public Management management;

	public PlaceDetails(JSONObject jsonResponse) { // Description
		try {

			// If an element fails midway, descriptions already added are kept.
			JSONArray arr = jsonResponse.getJSONArray("descs");
			for (int i = 0; i < arr.length(); i++) {
				Description d = new Description();
				JSONObject tmp0 = arr.getJSONObject(i);
				d.body = optString(tmp0, "body");
				descriptions.add(d);
			}

		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}

		try { // Genre
			JSONArray arr = jsonResponse.getJSONArray("genres");
			for (int i = 0; i < arr.length(); i++) {
				Genre j = new Genre();
				JSONObject tmp0 = arr.getJSONObject(i);
				j.large = optString(tmp0, "L");
				j.medium = optString(tmp0, "M");
				j.small = optString(tmp0, "S");
				genres.add(j);
			}
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // Mng
			// Created before the lookup, so management is non-null even without "mng". Its fields
			// are then null.
			management = new Management();
			JSONObject tmp0 = jsonResponse.getJSONObject("mng");
			management.dataSource = optString(tmp0, "data_source");
			management.lgCode = optString(tmp0, "lgcode");
			management.refBase = optString(tmp0, "refbase");
			management.refSub = optString(tmp0, "refsub");
			JSONObject tmp1 = tmp0.getJSONObject("status");
			// A missing "status" leaves update null but keeps the fields read above.
			management.status.update = optString(tmp1, "update");
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}

		// names holds zero to two entries. If "name1" is missing, name2 ends up at index 0.
		try { // name1
			PlaceName j = new PlaceName();
			JSONObject tmp0 = jsonResponse.getJSONObject("name");
			JSONObject tmp1 = tmp0.getJSONObject("name1");
			j.spoken = optString(tmp1, "spoken");
			j.written = optString(tmp1, "written");
			names.add(j);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // name2
			PlaceName j = new PlaceName();
			JSONObject tmp0 = jsonResponse.getJSONObject("name");
			JSONObject tmp1 = tmp0.getJSONObject("name2");
			j.spoken = optString(tmp1, "spoken");
			j.written = optString(tmp1, "written");
			names.add(j);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // Place
			Place j = new Place();
			// optObject and optString pass null through, so missing coordinates, city, phone or
			// URL give null fields instead of throwing.
			JSONObject coords = optObject(optObject(jsonResponse, "place"),
					"coordinates");
			j.coordinates.latitude = optString(coords, "latitude");
			j.coordinates.longitude = optString(coords, "longitude");
			JSONObject city = optObject(optObject(jsonResponse, "place"),
					"city");
			j.city.spoken = optString(city, "spoken");
			j.city.written = optString(city, "written");
			j.phone = optString(optObject(jsonResponse, "place"), "phone");
			j.postalCode = optString(optObject(jsonResponse, "place"),
					"postal_code");
			// getJSONObject throws on a missing "place", "pref" or "street", which leaves place
			// null. Place is assigned only after every lookup succeeds.
			JSONObject pref = jsonResponse.getJSONObject("place").getJSONObject(
					"pref");
			j.prefecture.spoken = optString(pref, "spoken");
			j.prefecture.written = optString(pref, "written");
			JSONObject street = optObject(jsonResponse, "place").getJSONObject(
					"street");
			j.street.written = optString(street, "written");
			j.url = optString(optObject(jsonResponse, "place"), "url");
			place = j;

		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}

		try {
			JSONArray array = jsonResponse.getJSONArray("views");
			for (int i = 0; i < array.length(); i++) {
				View2 f = new View2();
				JSONObject tmp = array.getJSONObject(i);
				f.viewId = optString(tmp, "fid");
				JSONObject tmp0 = optObject(tmp, "name");
				f.viewName.written = optString(tmp0, "written");
				views.add(f);
			}

		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // Visit
			// visit is always created here, even when "visit" is absent.
			visit = new Visit();
			JSONObject tmp0 = optObject(jsonResponse, "visit");
			if (tmp0 != null) {
				// A missing "features" array throws and also skips service parsing, since both are
				// in one try block.
				JSONArray features = tmp0.getJSONArray("features");
				for (int i = 0; i < features.length(); i++) {
					// Inner classes need their enclosing instance for construction.
					Visit.Feature f = (visit).new Feature();
					JSONObject tmp1 = features.getJSONObject(i);
					f.content = optString(tmp1, "content");
					f.group = optString(tmp1, "group");
					f.note = optString(tmp1, "note");
					visit.features.add(f);
				}
			}
			tmp0 = optObject(jsonResponse, "visit");
			if (tmp0 != null) {
				JSONObject service = optObject(tmp0, "service");
				if (service != null) {
					visit.service.open = optString(service, "open");
					JSONArray periods = service.getJSONArray("periods");
					for (int i = 0; i < periods.length(); i++) {
						Visit.Service.Period p = (visit.service).new Period();
						JSONObject tmp1 = periods.getJSONObject(i);
						p.dayOfWeek = optString(tmp1, "day_of_week");
						p.hours = optString(tmp1, "hours");
						p.note = optString(tmp1, "note");
						p.type = optString(tmp1, "type");
						visit.service.periods.add(p);
					}
				}
			}

		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
	}

	/**
	 * Returns null when obj is null, when the key is missing, or when the value is not an object.
	 */
	private JSONObject optObject(JSONObject obj, String key) {
		JSONObject strig = null;
		try {
			if (obj != null)
				strig = obj.getJSONObject(key);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		return strig;
	}

	private String optString(JSONObject obj, String key) {
		String strig = null;
		try {
			if (obj != null)
				strig = obj.getString(key);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		return strig;
	}

	public class Description {
		public String body;

	}

	public class Genre {
		public String large;
		public String medium;
		public String small;
	}

	public class Management {
		public String dataSource;
		public String lgCode;
		public String refBase;
		public String refSub;
		public ManagementStatus status = new ManagementStatus();

		public class ManagementStatus {
			public String update;
		}
	}

	public class Place {
		public String phone, postalCode, url;
		public Coordinates coordinates = new Coordinates();
		public City city = new City();
		public Prefecture prefecture = new Prefecture();
		public Street street = new Street();

		public class Street {
			public String written;

		}

		public class Prefecture {
			public String spoken;
			public String written;
		}

		public class City {
			public String spoken;
			public String written;
		}

		public class Coordinates {
			public String longitude;
			public String latitude;
		}
	}

	public class PlaceName {
		public String spoken;
		public String written;
	}

	public class View2 {
		public String viewId;
		public ViewName viewName = new ViewName();

		public class ViewName {
			public String written;
		}
	}

	public class Visit {

		public ArrayList<Feature> features = new ArrayList<Feature>();
		public Service service = new Service();

		public class Service {
			public String open;
			public ArrayList<Period> periods = new ArrayList<Period>();

			public class Period {
				public String dayOfWeek;
				public String hours;
				public String note;
				public String type;

			}

		}

		public class Feature {
			public String content;
			public String group;
			public String note;

		}

	}

}
