/*
 * Wraps an SQLite database bundled as the asset parser.db and shared through one lazily created
 * instance. Callers call open() first, then run queries, then call close(); every query method
 * works on the connection that open() stored. The cities table supplies the Russian city names for
 * the spinner and each city's codes for the five feeds. The userdata table is a key/value store
 * holding the remembered search term and city.
 */
package pro.amid.whitejob;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Db extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "parser.db";
    private static final int DATABASE_VERSION = 1; // номер версии БД, необходим для обновления

    /**
     * Set by open() and null before the first open, so every query method needs open() called
     * first.
     */
    private SQLiteDatabase database;
    // единственный экземпляр класса
    private static Db instance;

    public Db(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Метод для получения экземпляра класса
    public static Db getInstance(Context context) {
        if (instance == null) {
            instance = new Db(context);
        }
        return instance;
    }

    // открыть подключение
    public void open() {
        database = getWritableDatabase();
    }

    // закрыть подключение
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    // получаем список городов для spinner
    public List<String> getCities() {

        // получим данные из бд
        List<String> list = new ArrayList<>();
        // Sorted by Russian name in ascending order, which becomes the spinner's order. An empty
        // table gives an empty list, because moveToFirst then leaves the cursor after the last
        // row.
        Cursor cursor = database.rawQuery("SELECT " + db_city_rus + " FROM " + db_cities + " ORDER BY " + db_city_rus + " ASC", null);
        // пробежим по курсору
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    // сохраняем значение, если стоит отметка, иначе стираем
    public Boolean setDefaultValues(String row, Boolean key, String value) {
        // A ticked flag stores the value, otherwise an empty string: key true with value "driver"
        // stores "driver", and key false stores "". UPDATE only changes an existing row, so the
        // row for that data_key must already exist, as restoreDefault creates it.
        String new_value = key ? value : "";
        SQLiteStatement st = database.compileStatement("UPDATE `" + db_userdata + "` SET `" + db_data_value + "` = (?) WHERE `" + db_data_key + "` = ?");
        st.bindString(1, new_value);
        st.bindString(2, row);
        st.execute();
        return true;
    }

    // сброс сохраненных параметров
    public void restoreDefault() {

        // Deletes every userdata row and then inserts save_vacancy and save_city with empty
        // values, so exactly these two keys remain.
        SQLiteStatement dl = database.compileStatement(" DELETE FROM " + "`" + db_userdata + "`" + "  ");
        dl.execute();

        SQLiteStatement st_v = database.compileStatement(" INSERT INTO " + "`" + db_userdata + "`" + " (data_key, data_value) VALUES (?, ?)  ");
        st_v.bindString(1, db_save_vac); st_v.bindString(2, ""); st_v.execute();

        SQLiteStatement st_c = database.compileStatement(" INSERT INTO " + "`" + db_userdata + "`" + " (data_key, data_value) VALUES (?, ?)  ");
        st_c.bindString(1, db_save_city); st_c.bindString(2, ""); st_c.execute();

    }

    // восстанавливаем сохраненное значение
    public String getDefaultValue(String row) {

        String value;
        // Returns the value from the first row for the key. The key must have a row, since the
        // value is read at the cursor's first position.
        Cursor cursor = database.rawQuery("SELECT " + db_data_value + " FROM " + db_userdata + " WHERE " + db_data_key + " = ? LIMIT 1" , new String[]{row});
        cursor.moveToFirst();

        value = cursor.getString(0).toString();

        cursor.close();
        return value;
    }

    // получаем коды города для сайтов
    public HashMap getCityCodes(String city) {

        HashMap codes = new HashMap();

        // The city name must match city_rus exactly, as the spinner supplies it. Columns come back
        // in the order hh, job, mk, ra, su, which the indexes 0 to 4 below depend on.
        Cursor cursor = database.rawQuery("SELECT hh, job, mk, ra, su FROM " + db_cities + " WHERE " + db_city_rus + " = ? LIMIT 1", new String[]{city});
        cursor.moveToFirst();

        codes.put("HH", cursor.getString(0).toString());
        codes.put("JOB", cursor.getString(1).toString());
        codes.put("MK", cursor.getString(2).toString());
        codes.put("RA", cursor.getString(3).toString());
        codes.put("SU", cursor.getString(4).toString());

        cursor.close();
        return codes;

    }

    // имена таблиц, полей и ключей
    public static final String db_userdata = "userdata";
    public static final String db_cities = "cities";
    public static final String db_city_rus = "city_rus";
    public static final String db_city_eng = "city_eng";
    public static final String db_hh = "hh";
    public static final String db_job = "job";
    public static final String db_su = "su";
    public static final String db_ra = "ra";
    public static final String db_mk = "mk";

    public static final String db_data_key = "data_key";
    public static final String db_data_value = "data_value";
    public static final String db_save_vac = "save_vacancy";
    public static final String db_save_city = "save_city";

}
