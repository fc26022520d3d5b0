/*
 * Opens the app's dexun.db file in the context's database directory, either read-only or
 * read-write with creation on demand. Callers read the public database field afterwards: it holds
 * the open handle, or null when SQLite threw while opening.
 */
package tt.suc.dexunapp.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * 打开应用自己的配置数据库（不存在时创建），失败时 database 为 null
 */
public class DBManager {
	/** 数据库文件名 */
	public static final String DB_NAME = "dexun.db";

	public SQLiteDatabase database;

	private Context context;

	public DBManager(Context context) {
		this.context = context;
	}

	/**
	 * @param readOnly true 时只读打开
	 */
	public void openDatabase(boolean readOnly) {
		try {
			int flags = readOnly ? SQLiteDatabase.OPEN_READONLY
					: SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY;
			File file = context.getDatabasePath(DB_NAME);
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openDatabase(file.getPath(), null, flags);
		} catch (SQLiteException e) {
			database = null;
		}
	}
}
