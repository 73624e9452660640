// Stand-in for the phone's media store (authority "media") under Robolectric: one in-memory
// SQLite table of audio rows for both volumes, that honours the app's projection, selection,
// arguments and inserts. It starts with the small local tracks listed in
// stubs/data/phone/tracks.json.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneMediaStore extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, _data TEXT,"
				+ " _display_name TEXT, title TEXT, artist TEXT, duration INTEGER, mime_type TEXT,"
				+ " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
		try {
			JSONArray tracks = new JSONArray(Files.readString(Services.DATA.resolve("phone/tracks.json")));
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Media.DATA,
						Services.DATA.resolve("phone").resolve(t.getString("file")).toAbsolutePath().toString());
				values.put(MediaStore.Audio.Media.DISPLAY_NAME, t.getString("file"));
				values.put(MediaStore.Audio.Media.TITLE, t.getString("title"));
				values.put(MediaStore.Audio.Media.ARTIST, t.getString("artist"));
				values.put(MediaStore.Audio.Media.DURATION, t.getInt("seconds") * 1000);
				values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
				values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
				insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** The volume ("external" or "internal") and, for one row's address, its id come first. */
	private static List<String> scope(Uri uri) {
		List<String> segments = uri.getPathSegments();
		List<String> args = new ArrayList<String>();
		args.add(segments.get(0));
		if (segments.size() > 3) {
			args.add(segments.get(3));
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> args = scope(uri);
		// Any address, not only audio media, is read from this one audio table, unlike the phone's
		// store.
		String where = "volume = ?" + (args.size() > 1 ? " AND _id = ?" : "")
				+ (selection == null ? "" : " AND (" + selection + ")");
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return db.query("audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("volume", scope(uri).get(0));
		return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type for any address, unlike the phone's store.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports zero rows, unlike the phone's media store, which updates the
		// matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports zero, unlike the phone's media store.
		return 0;
	}
}
