/*
 * Reads and writes the map_city table through CityDbHelper, copying each row's columns into a
 * RouteSummary and back. getInstance creates a single instance, and the context it receives is
 * kept in a static field that every method uses to build a new helper. Each method opens its own
 * database handle and closes it, along with any cursor, in its finally block. importCities
 * replaces the whole table from an external SQLite file, while updateCity and resetDownloadStatus
 * change download-related columns. The list and lookup methods return null instead of an empty
 * result when nothing matches or the query throws before a result is built.
 */
package net.tordavan.map.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tordavan.map.model.RouteSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CityDatabase {
  /**
   * Static, so it is shared across calls. The constructor sets it, which happens only on the first
   * getInstance call.
   */
  private static Context context;
  private static CityDatabase instance;

  private CityDatabase(Context context) {
    CityDatabase.context = context;
  }

  /**
   * Synchronized, so concurrent first calls still create one instance. Later calls ignore their
   * context argument, so the context from the first call stays in use.
   */
  public static synchronized CityDatabase getInstance(Context context) {
    if (instance == null) {
      instance = new CityDatabase(context);
    }
    return instance;
  }

  /**
   * Returns a raw List of RouteSummary sorted by short_pinyin, or null when no row matches.
   * Example: a row with id 5 and father_id 0 is kept, a row with id 7 and father_id 7 is kept, and
   * a row with id 8 and father_id 5 is left out.
   */
  public final List getCitiesOrderedByPinyin() {
    List cities = null;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = new CityDbHelper(this, CityDatabase.context).getReadableDatabase();
      // The format placeholders expand to the filter "(father_id = 0 OR father_id = id) AND id >
      // 0".
      cursor = db.query("map_city", null, String.format("(%1$s = 0 OR %1$s = %2$s) AND %2$s > 0", "father_id", "id"), null, null, null, "short_pinyin");
      // The count check comes before moveToFirst, so the do/while never reads from an empty
      // cursor.
      if (cursor != null && cursor.getCount() > 0) {
        cities = new ArrayList();
        cursor.moveToFirst();
        do {
          RouteSummary city = new RouteSummary();
          // findCityByFileName and getAllCities repeat this column-to-setter mapping, and
          // updateCity reads the same getters back. id goes to setDistance and father_id goes to
          // setDuration, so changing one mapping means changing all of them.
          city.setDistance(cursor.getInt(cursor.getColumnIndex("id")));
          city.setDuration(cursor.getInt(cursor.getColumnIndex("father_id")));
          city.setTrafficCount(cursor.getInt(cursor.getColumnIndex("children_count")));
          city.setOrigin(cursor.getString(cursor.getColumnIndex("name")));
          city.setDestination(cursor.getString(cursor.getColumnIndex("full_pinyin")));
          city.setSummary(cursor.getString(cursor.getColumnIndex("short_pinyin")));
          city.setTollDesc(cursor.getString(cursor.getColumnIndex("postcode")));
          city.setTollInfo(cursor.getString(cursor.getColumnIndex("md5")));
          city.setRemark(cursor.getString(cursor.getColumnIndex("file_name")));
          city.setLightCount(cursor.getInt(cursor.getColumnIndex("file_size")));
          city.setTurnCount(cursor.getInt(cursor.getColumnIndex("download_size")));
          city.setTollCount(cursor.getInt(cursor.getColumnIndex("status")));
          city.setStepCount(cursor.getInt(cursor.getColumnIndex("hot_rank")));
          // longitude is stored through setMinLat and latitude through setMaxLat.
          city.setMinLat(cursor.getDouble(cursor.getColumnIndex("longitude")));
          city.setMaxLat(cursor.getDouble(cursor.getColumnIndex("latitude")));
          city.setStartTime(cursor.getLong(cursor.getColumnIndex("update_time")));
          city.setEndTime(cursor.getLong(cursor.getColumnIndex("download_index")));
          cities.add(city);
        } while (cursor.moveToNext());
      }
    }
    catch (Exception e) {
      // on error, whatever has been read so far is returned
    }
    finally {
      // The cursor is closed before the database it came from.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return cities;
  }

  /**
   * Replaces every local row with the rows of map_city in the SQLite file at path. download_size,
   * status, update_time and download_index are reset to zero for each city. Returns true when the
   * source table is empty, and in that case the local table is untouched. Returns false on any
   * exception, such as a missing file or a file without map_city.
   */
  public final boolean importCities(String path) {
    Cursor cursor = null;
    SQLiteDatabase fileDb = null;
    SQLiteDatabase cityDb = null;
    try {
      // No create flag is passed, so a missing file throws here and the method returns false.
      fileDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
      cursor = fileDb.query("map_city", null, null, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        ContentValues cv = new ContentValues();
        // The local database is opened only after the source has rows, so an empty source never
        // clears the local table.
        cityDb = new CityDbHelper(this, CityDatabase.context).getWritableDatabase();
        // The delete and all inserts share one transaction. If a step fails partway, the finally
        // block ends the transaction without marking it successful, and the old rows come back.
        cityDb.beginTransaction();
        cityDb.delete("map_city", null, null);
        do {
          // One ContentValues is reused for every row, and clear drops the previous row's values.
          cv.clear();
          cv.put("id", cursor.getInt(cursor.getColumnIndex("id")));
          cv.put("father_id", cursor.getInt(cursor.getColumnIndex("father_id")));
          cv.put("children_count", cursor.getInt(cursor.getColumnIndex("children_count")));
          cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
          cv.put("full_pinyin", cursor.getString(cursor.getColumnIndex("full_pinyin")));
          cv.put("short_pinyin", cursor.getString(cursor.getColumnIndex("short_pinyin")));
          cv.put("postcode", cursor.getString(cursor.getColumnIndex("postcode")));
          cv.put("md5", cursor.getString(cursor.getColumnIndex("md5")));
          cv.put("file_name", cursor.getString(cursor.getColumnIndex("file_name")));
          cv.put("file_size", cursor.getInt(cursor.getColumnIndex("file_size")));
          // Download progress and status start from zero for every imported city, whatever the
          // source file holds.
          cv.put("download_size", 0);
          cv.put("status", 0);
          cv.put("hot_rank", cursor.getInt(cursor.getColumnIndex("hot_rank")));
          cv.put("longitude", cursor.getDouble(cursor.getColumnIndex("longitude")));
          cv.put("latitude", cursor.getDouble(cursor.getColumnIndex("latitude")));
          cv.put("update_time", 0);
          cv.put("download_index", 0);
          // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, so that row is
          // skipped and the import goes on.
          cityDb.insert("map_city", null, cv);
        } while (cursor.moveToNext());
        // Marking success before endTransaction commits the work. The transaction is then no
        // longer open, so the finally block does not end it a second time.
        cityDb.setTransactionSuccessful();
        cityDb.endTransaction();
      }
    }
    catch (Exception e) {
      // The finally block still runs after this return and closes all three handles.
      return false;
    }
    finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

      if (fileDb != null && fileDb.isOpen()) {
        fileDb.close();
      }

      if (cityDb != null && cityDb.isOpen()) {
        // A failed import still has its transaction open; ending it unsuccessful rolls it back.
        if (cityDb.inTransaction()) {
          cityDb.endTransaction();
        }
        cityDb.close();
      }
    }

    // This is also reached when the source table had no rows.
    return true;
  }

  /**
   * Writes file and download fields to the row whose id equals city.getDistance(). It returns true
   * once update runs, even when no row matched, and false only if an exception is thrown.
   */
  public final boolean updateCity(RouteSummary city) {
    SQLiteDatabase db = null;
    boolean updated = false;
    try {
      db = new CityDbHelper(this, CityDatabase.context).getWritableDatabase();
      // Locale.US keeps the id formatted in ASCII digits, for example "id = 42".
      String where = String.format(Locale.US, "%1$s = %2$d", "id", city.getDistance());
      ContentValues cv = new ContentValues();
      // These getters mirror the read mapping: file_size comes from getLightCount, download_size
      // from getTurnCount and status from getTollCount.
      cv.put("file_size", city.getLightCount());
      cv.put("md5", city.getTollInfo());
      cv.put("download_size", city.getTurnCount());
      cv.put("status", city.getTollCount());
      cv.put("update_time", city.getStartTime());
      cv.put("download_index", city.getEndTime());
      db.update("map_city", cv, where, null);
      updated = true;
    }
    catch (Exception e) {
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    finally {
      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return updated;
  }

  /**
   * Returns the first row whose file_name equals fileName, ordered by short_pinyin when several
   * rows share that name, or null when none matches. fileName is passed as a bound argument for
   * the ?, so it is treated as a value, not as SQL text.
   */
  public final RouteSummary findCityByFileName(String fileName) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    RouteSummary city = null;
    try {
      db = new CityDbHelper(this, CityDatabase.context).getReadableDatabase();
      cursor = db.query("map_city", null, String.format("%1$s = ?", "file_name"), new String[] { fileName }, null, null, "short_pinyin");
      if (cursor != null && cursor.getCount() > 0) {
        city = new RouteSummary();
        // Only the first matching row is read, and any further matches are ignored.
        cursor.moveToFirst();
        city.setDistance(cursor.getInt(cursor.getColumnIndex("id")));
        city.setDuration(cursor.getInt(cursor.getColumnIndex("father_id")));
        city.setTrafficCount(cursor.getInt(cursor.getColumnIndex("children_count")));
        city.setOrigin(cursor.getString(cursor.getColumnIndex("name")));
        city.setDestination(cursor.getString(cursor.getColumnIndex("full_pinyin")));
        city.setSummary(cursor.getString(cursor.getColumnIndex("short_pinyin")));
        city.setTollDesc(cursor.getString(cursor.getColumnIndex("postcode")));
        city.setTollInfo(cursor.getString(cursor.getColumnIndex("md5")));
        city.setRemark(cursor.getString(cursor.getColumnIndex("file_name")));
        city.setLightCount(cursor.getInt(cursor.getColumnIndex("file_size")));
        city.setTurnCount(cursor.getInt(cursor.getColumnIndex("download_size")));
        city.setTollCount(cursor.getInt(cursor.getColumnIndex("status")));
        city.setStepCount(cursor.getInt(cursor.getColumnIndex("hot_rank")));
        city.setMinLat(cursor.getDouble(cursor.getColumnIndex("longitude")));
        city.setMaxLat(cursor.getDouble(cursor.getColumnIndex("latitude")));
        city.setStartTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        city.setEndTime(cursor.getLong(cursor.getColumnIndex("download_index")));
      }
    }
    catch (Exception e) {
      // on error, whatever has been read so far is returned
    }
    finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return city;
  }

  /**
   * Sets status to 1 on every row whose status is 3 or 2. Returns true once the update runs, even
   * if no row matched, and false only on an exception.
   */
  public final boolean resetDownloadStatus() {
    SQLiteDatabase db = null;
    boolean updated = false;
    try {
      db = new CityDbHelper(this, CityDatabase.context).getWritableDatabase();
      // Expands to "status = 3 OR status = 2".
      String where = String.format(Locale.US, "%1$s = %2$d OR %1$s = %3$d", "status", 3, 2);
      ContentValues cv = new ContentValues();
      cv.put("status", 1);
      db.update("map_city", cv, where, null);
      updated = true;
    }
    catch (Exception e) {
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    finally {
      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return updated;
  }

  /**
   * Returns every row in the order the query yields them, with no filter or sort, or null when the
   * table is empty.
   */
  public final List getAllCities() {
    SQLiteDatabase db = null;
    List cities = null;
    Cursor cursor = null;
    try {
      db = new CityDbHelper(this, CityDatabase.context).getReadableDatabase();
      cursor = db.query("map_city", null, null, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        cities = new ArrayList();
        cursor.moveToFirst();
        do {
          RouteSummary city = new RouteSummary();
          city.setDistance(cursor.getInt(cursor.getColumnIndex("id")));
          city.setDuration(cursor.getInt(cursor.getColumnIndex("father_id")));
          city.setTrafficCount(cursor.getInt(cursor.getColumnIndex("children_count")));
          city.setOrigin(cursor.getString(cursor.getColumnIndex("name")));
          city.setDestination(cursor.getString(cursor.getColumnIndex("full_pinyin")));
          city.setSummary(cursor.getString(cursor.getColumnIndex("short_pinyin")));
          city.setTollDesc(cursor.getString(cursor.getColumnIndex("postcode")));
          city.setTollInfo(cursor.getString(cursor.getColumnIndex("md5")));
          city.setRemark(cursor.getString(cursor.getColumnIndex("file_name")));
          city.setLightCount(cursor.getInt(cursor.getColumnIndex("file_size")));
          city.setTurnCount(cursor.getInt(cursor.getColumnIndex("download_size")));
          city.setTollCount(cursor.getInt(cursor.getColumnIndex("status")));
          city.setStepCount(cursor.getInt(cursor.getColumnIndex("hot_rank")));
          city.setMinLat(cursor.getDouble(cursor.getColumnIndex("longitude")));
          city.setMaxLat(cursor.getDouble(cursor.getColumnIndex("latitude")));
          city.setStartTime(cursor.getLong(cursor.getColumnIndex("update_time")));
          city.setEndTime(cursor.getLong(cursor.getColumnIndex("download_index")));
          cities.add(city);
        } while (cursor.moveToNext());
      }
    }
    catch (Exception e) {
      // on error, whatever has been read so far is returned
    }
    finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return cities;
  }

  /**
   * Returns true when map_city holds at least one row. It finds this by running a full-table query
   * and checking the cursor count. Any exception gives false.
   */
  public final boolean hasCities() {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    boolean hasRows = false;
    try {
      db = new CityDbHelper(this, CityDatabase.context).getReadableDatabase();
      cursor = db.query("map_city", null, null, null, null, null, null);
      // A null cursor counts as no rows.
      hasRows = cursor != null && cursor.getCount() > 0;
    }
    catch (Exception e) {
      return false;
    }
    finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return hasRows;
  }
}
