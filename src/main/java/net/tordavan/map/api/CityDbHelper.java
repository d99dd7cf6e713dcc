/*
 * Opens the map_db database at schema version 2, creating its map_city table on first use and
 * adding a column when upgrading from version 1. CityDatabase builds a new helper for each
 * operation.
 */
package net.tordavan.map.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CityDbHelper extends SQLiteOpenHelper {
  final CityDatabase owner;

  public CityDbHelper(CityDatabase cityDatabase, Context context) {
    // A stored version below 2 triggers onUpgrade, and a new database file triggers onCreate.
    super(context, "map_db", null, 2);
    this.owner = cityDatabase;
  }

  public final void onCreate(SQLiteDatabase db) {
    // The table is created with download_index already present, so a new database never needs the
    // upgrade step.
    db.execSQL("CREATE TABLE IF NOT EXISTS map_city (id INTEGER PRIMARY KEY, father_id INTEGER NOT NULL DEFAULT 0, children_count INTEGER NOT NULL DEFAULT 0, name NCHAR(20) NOT NULL,full_pinyin CHAR(50), short_pinyin CHAR(50), postcode CHAR(50), md5 CHAR(50), file_name CHAR(50), file_size INTEGER DEFAULT 0, download_size INTEGER DEFAULT 0, status INTEGER DEFAULT 0, hot_rank INTEGER DEFAULT 0, longitude NUMERIC(3,6) DEFAULT 0, latitude NUMERIC(3,6) DEFAULT 0, update_time NUMERIC(20,0) DEFAULT 0, download_index NUMERIC(20,0) DEFAULT 0);");
  }

  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // From version 1 the download_index column is added, then control falls through to return. Any
    // other old version changes nothing.
    switch (oldVersion) {
      case 1:
        db.execSQL("ALTER TABLE map_city ADD COLUMN download_index NUMERIC(20,0) DEFAULT 0;");
      case 0:
      default:
        return;
    }
  }
}
