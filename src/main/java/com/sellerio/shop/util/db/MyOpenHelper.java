package com.sellerio.shop.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sellerio.shop.my.model.PushBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: one table of the stored push messages (PushBean), named after the class.
 */
public class MyOpenHelper extends SQLiteOpenHelper {

	private static final String TABLE = PushBean.class.getSimpleName();

	public MyOpenHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, conten TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(PushBean bean) {
		ContentValues values = new ContentValues();
		values.put("title", bean.getTitle());
		values.put("conten", bean.getContent());
		values.put("time", bean.getTime());
		bean.setId(getWritableDatabase().insert(TABLE, null, values));
	}

	/**
	 * The last rows in the column's order after the offset last ones, at most limit of them, handed
	 * back in ascending order; null when the table is empty.
	 */
	public List<PushBean> query(Class<PushBean> type, String orderBy, int offset, int limit) {
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, orderBy + " DESC, id DESC", offset + "," + limit);
		List<PushBean> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			PushBean bean = new PushBean();
			bean.setId(cursor.getLong(cursor.getColumnIndex("id")));
			bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			bean.setContent(cursor.getString(cursor.getColumnIndex("conten")));
			bean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			list.add(0, bean);
		}
		cursor.close();
		return list.isEmpty() && offset == 0 ? null : list;
	}

	public void delete(PushBean bean) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] {String.valueOf(bean.getId())});
	}

	public void deleteAll(Class<?> type) {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
