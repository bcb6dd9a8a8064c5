/*
 * Builds a tree of plain objects from a place-details JSON response. The constructor parses each
 * top-level section in its own try block, so a missing or malformed section leaves only that part
 * empty or null while the others are still filled. Leaf values go through optString and optObject,
 * which turn a null parent or an absent key into null instead of an exception. The nested classes
 * are non-static and only hold public fields for callers to read.
 */
package app.content;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetails {
	/**
	 * Only decides whether caught parse exceptions are printed; while false, every missing key and
	 * malformed section is silent.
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

			JSONArray arr = jsonResponse.getJSONArray("descs");
			// If an element of "descs" is not an object, the loop stops there and the descriptions
			// already added are kept.
			for (int i = 0; i < arr.length(); i++) {
				Description d = new Description();
				JSONObject descJson = arr.getJSONObject(i);
				d.body = optString(descJson, "body");
				descriptions.add(d);
			}

		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}

		try { // Genre
			JSONArray arr = jsonResponse.getJSONArray("genres");
			for (int i = 0; i < arr.length(); i++) {
				Genre genre = new Genre();
				JSONObject genreJson = arr.getJSONObject(i);
				// Keys "L", "M" and "S" fill large, medium and small; an absent key leaves that
				// field null.
				genre.large = optString(genreJson, "L");
				genre.medium = optString(genreJson, "M");
				genre.small = optString(genreJson, "S");
				genres.add(genre);
			}
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // Mng
			// management is created before the lookup, so it is never null after construction; if
			// "mng" is missing, all its fields stay null.
			management = new Management();
			JSONObject mngJson = jsonResponse.getJSONObject("mng");
			management.dataSource = optString(mngJson, "data_source");
			management.lgCode = optString(mngJson, "lgcode");
			management.refBase = optString(mngJson, "refbase");
			management.refSub = optString(mngJson, "refsub");
			// getJSONObject throws when "status" is absent, but the four fields above have already
			// been set by then.
			JSONObject statusJson = mngJson.getJSONObject("status");
			management.status.update = optString(statusJson, "update");
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}

		try { // name1
			// name1 and name2 are parsed separately, so names holds zero, one or two entries; when
			// only "name2" exists it lands at index 0, so an index does not tell which name it is.
			PlaceName placeName = new PlaceName();
			JSONObject nameJson = jsonResponse.getJSONObject("name");
			JSONObject name1 = nameJson.getJSONObject("name1");
			placeName.spoken = optString(name1, "spoken");
			placeName.written = optString(name1, "written");
			names.add(placeName);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // name2
			PlaceName placeName = new PlaceName();
			JSONObject nameJson = jsonResponse.getJSONObject("name");
			JSONObject name2 = nameJson.getJSONObject("name2");
			placeName.spoken = optString(name2, "spoken");
			placeName.written = optString(name2, "written");
			names.add(placeName);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // Place
			Place newPlace = new Place();
			// A missing "place" makes these values null without throwing, because optObject
			// returns null; the failure only comes at the pref lookup below.
			JSONObject coords = optObject(optObject(jsonResponse, "place"),
					"coordinates");
			newPlace.coordinates.latitude = optString(coords, "latitude");
			newPlace.coordinates.longitude = optString(coords, "longitude");
			JSONObject city = optObject(optObject(jsonResponse, "place"),
					"city");
			newPlace.city.spoken = optString(city, "spoken");
			newPlace.city.written = optString(city, "written");
			newPlace.phone = optString(optObject(jsonResponse, "place"), "phone");
			newPlace.postalCode = optString(optObject(jsonResponse, "place"),
					"postal_code");
			// getJSONObject throws on a missing "place", "pref" or "street", which leaves place
			// null. Place is assigned only after every lookup succeeds.
			JSONObject pref = jsonResponse.getJSONObject("place").getJSONObject(
					"pref");
			newPlace.prefecture.spoken = optString(pref, "spoken");
			newPlace.prefecture.written = optString(pref, "written");
			JSONObject street = optObject(jsonResponse, "place").getJSONObject(
					"street");
			newPlace.street.written = optString(street, "written");
			newPlace.url = optString(optObject(jsonResponse, "place"), "url");
			place = newPlace;

		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}

		try {
			// A missing "views" array leaves views empty; a view without "name" is still added,
			// with viewName.written null.
			JSONArray array = jsonResponse.getJSONArray("views");
			for (int i = 0; i < array.length(); i++) {
				View2 view = new View2();
				JSONObject viewJson = array.getJSONObject(i);
				view.viewId = optString(viewJson, "fid");
				JSONObject viewNameJson = optObject(viewJson, "name");
				view.viewName.written = optString(viewNameJson, "written");
				views.add(view);
			}

		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		try { // Visit
			// visit is created before parsing, so it is non-null even with no "visit" section, in
			// which case features and service.periods stay empty.
			visit = new Visit();
			JSONObject visitJson = optObject(jsonResponse, "visit");
			if (visitJson != null) {
				// Features and service share one try block: if "features" is absent, getJSONArray
				// throws and the service part is skipped too, leaving service.open null.
				JSONArray features = visitJson.getJSONArray("features");
				for (int i = 0; i < features.length(); i++) {
					// Feature is an inner class of Visit, so it must be created through the visit
					// instance.
					Visit.Feature feature = visit.new Feature();
					JSONObject featureJson = features.getJSONObject(i);
					feature.content = optString(featureJson, "content");
					feature.group = optString(featureJson, "group");
					feature.note = optString(featureJson, "note");
					visit.features.add(feature);
				}
			}
			visitJson = optObject(jsonResponse, "visit");
			if (visitJson != null) {
				JSONObject service = optObject(visitJson, "service");
				if (service != null) {
					visit.service.open = optString(service, "open");
					// If "service" exists but has no "periods", open has already been set and
					// periods stays empty.
					JSONArray periods = service.getJSONArray("periods");
					for (int i = 0; i < periods.length(); i++) {
						Visit.Service.Period p = visit.service.new Period();
						JSONObject periodJson = periods.getJSONObject(i);
						p.dayOfWeek = optString(periodJson, "day_of_week");
						p.hours = optString(periodJson, "hours");
						p.note = optString(periodJson, "note");
						p.type = optString(periodJson, "type");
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
	 * Returns null both when obj is null and when key is absent or not an object, which lets calls
	 * be chained: optObject(optObject(json, "place"), "city") yields null when "place" is missing.
	 */
	private JSONObject optObject(JSONObject obj, String key) {
		JSONObject result = null;
		try {
			if (obj != null)
				result = obj.getJSONObject(key);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		return result;
	}

	/**
	 * Follows the same null rules as optObject; the exception getString throws for an absent key
	 * is caught here.
	 */
	private String optString(JSONObject obj, String key) {
		String result = null;
		try {
			if (obj != null)
				result = obj.getString(key);
		} catch (JSONException e) {
			if (verbose)
				e.printStackTrace();
		}
		return result;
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
