/*
 * Manages two SQLite databases. The first is the app's own MyHealthSQLite, whose version-1 schema
 * holds cached pager images, recipes, ingredients, steps and home icons. The second is huangli.db,
 * which is copied from assets to HL_DB_PATH the first time it is opened. onCreate builds the five
 * tables and seeds the pager table with three bundled images; onUpgrade does nothing. The context
 * kept from the constructor is needed both for the seeding step and for the asset copy.
 */
package tt.suc.dexunapp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import tt.suc.dexunapp.R;

/**
 * 创建和使用数据库，并初始化viewpager图片数据
 */
public class MyHealthSQLiteOpenHelper extends SQLiteOpenHelper implements Serializable {
	/** 黄历数据库 */
	public static final String HL_DB_NAME = "huangli.db";
	/** 黄历数据库表 */
	public static final String HL_TABLE_NAME = "huangli";
	/** 黄历数据库安装路径 */
	public static final String HL_DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
			+ "/tt.suc.dexunapp/";

	/** 数据库名 */
	public static final String DATABASE_NAME = "MyHealthSQLite";

	/***************** 首页viewpager表参数 ***************************************/
	/** viewpager表名 */
	public static final String VIEW_TABLE_NAME = "ViewpagerDrawable";
	/** viewpager表主键 */
	public static final String ID = "_id";
	/** viewpager图片一 */
	public static final String PAGER1 = "pager1";
	/** viewpager图片二 */
	public static final String PAGER2 = "pager2";
	/** viewpager图片三 */
	public static final String PAGER3 = "pager3";
	/** viewpager数据更新的日期 */
	public static final String DATA = "data";

	/***************** 食谱表参数 7 ***************************************/
	/** 食谱表名 */
	public static final String MENU_TABLE_NAME = "menu";
	/** 食谱表主键 */
	public static final String MENU_ID = "_id";
	/** 食谱图片 */
	public static final String FOODPICTRUE = "foodpictrue";
	/** 食品名称 */
	public static final String FOODNAME = "foodname";
	/** 食品典故 */
	public static final String FOODDETAILS = "fooddetails";
	/** 适宜人群 */
	public static final String FITNUMBER = "fitnumber";
	/** 烹饪工具 */
	public static final String TABLEWARE = "tableware";
	/** 温馨提示 */
	public static final String PROMPT = "prompt";

	/***************** 食材表参数 ***************************************/
	/** 食材表名 */
	public static final String MATERAIL_TABLE_NAME = "materail";
	/** 食材表主键 */
	public static final String MATERAIL_ID = "_id";
	/** 食材名 */
	public static final String MATERAIL_NAME = "materailname";
	/** 食材权重 */
	public static final String MATERAIL_WEIGHT = "materailweight";

	/***************** 步骤表参数 ***************************************/
	/** 步骤表名 */
	public static final String STEP_TABLE_NAME = "step";
	/** 步骤表主键 */
	public static final String STEP_ID = "_id";
	/** 步骤描述 */
	public static final String STEP_CONTENT = "stepcontent";
	/** 步骤图片 */
	public static final String STEP_PICTRUE = "steppictrue";

	/***************** 首页图标表参数 ***************************************/
	/** 首页图标表名 */
	public static final String MENU_ICON_TABLE_NAME = "menu_icon";
	/** 首页图标表主键 */
	public static final String ICON_ID = "_id";
	/** 首页图标名称 */
	public static final String ICON_NAME = "iconname";
	/** 首页图标地址 */
	public static final String ICON_PATH = "iconpath";

	/**
	 * Used for resource decoding in insertData and for asset access in openorCreateHLDatabase, so
	 * it must not be null.
	 */
	private Context context;

	public MyHealthSQLiteOpenHelper(Context context) {
		// Passes version 1, so onUpgrade is reached only if this number is raised; onCreate runs
		// once, when the database file does not yet exist.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建viewpager缓存表，主键，图片三，更新日期
		String sql = "create table if not exists " + VIEW_TABLE_NAME + " (" + ID
				+ " integer primary key autoincrement," + DATA + " integer not null," + PAGER1 + " blob not null,"
				+ PAGER2 + " blob not null," + PAGER3 + " blob not null );";
		// The pager table requires a date and all three image blobs, so an insert that lacks any
		// of them fails.
		db.execSQL(sql);

		// 创建食谱缓存表，主键，食谱图片，食品名，典故，适宜人群，烹饪工具，注意事项
		String sqlMenu = "create table if not exists " + MENU_TABLE_NAME + " (" + MENU_ID
				+ " integer primary key autoincrement," + FOODPICTRUE + " blob," + FOODNAME + " text," + FOODDETAILS
				+ " text," + FITNUMBER + " text," + TABLEWARE + " text," + PROMPT + " text );";
		db.execSQL(sqlMenu);

		// 创建食材表，主键，食材名，食材权重
		String sqlMaterials = "create table if not exists " + MATERAIL_TABLE_NAME + " (" + MATERAIL_ID
				+ " integer primary key autoincrement," + MATERAIL_NAME + " text," + MATERAIL_WEIGHT + " text );";
		db.execSQL(sqlMaterials);

		// 创建步骤表，主键，步骤内容，图片
		String sqlStep = "create table if not exists " + STEP_TABLE_NAME + " (" + STEP_ID
				+ " integer primary key autoincrement," + STEP_CONTENT + " text," + STEP_PICTRUE + " blob);";
		db.execSQL(sqlStep);

		// 创建首页图标表，主键，名称，地址
		String sqlicon = "create table if not exists " + MENU_ICON_TABLE_NAME + " (" + ICON_ID
				+ " integer primary key autoincrement," + ICON_NAME + " text," + ICON_PATH + " text);";
		db.execSQL(sqlicon);

		// 初始化第一次加载App默认viewpager图片
		insertData(db);
	}

	/**
	 * Empty, so raising the version number would leave the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 对viewpager中的初始数据进行初始化
	 * 
	 * @param mdb
	 */
	private void insertData(SQLiteDatabase mdb) {
		// Each drawable is decoded and then PNG-compressed into its own buffer, so every column
		// holds a standalone PNG, the same encoding getByteArrayForBitmap produces.
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.viewpager_bg1);
		Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.viewpager_bg2);
		Bitmap bitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.viewpager_bg3);
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		ContentValues values = new ContentValues();
		bitmap1.compress(Bitmap.CompressFormat.PNG, 100, baos1);
		values.put(PAGER1, baos1.toByteArray());
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		bitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
		values.put(PAGER2, baos2.toByteArray());
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
		bitmap3.compress(Bitmap.CompressFormat.PNG, 100, baos3);
		values.put(PAGER3, baos3.toByteArray());
		// The seed date is stored as a fixed integer, in the same int form as UpdateInfo's
		// updateDate.
		values.put(DATA, 20150910);
		// insert returns the new row id, or -1 on failure; a failure is only printed, so onCreate
		// still completes, just without a seed row.
		int result = (int) mdb.insert(VIEW_TABLE_NAME, null, values);
		if (result == -1) {
			System.out.println("数据库初始化viewpager数据失败");
		}
	}

	/**
	 * 创建和使用黄历数据库方法
	 * 
	 * @return
	 */
	public SQLiteDatabase openorCreateHLDatabase() {
		try {
			// 判断数据库文件是否存在，如果没有就从assets复制。
			if (!(new File(HL_DB_PATH + HL_DB_NAME).exists())) {
				File f = new File(HL_DB_PATH);
				if (!f.exists()) {
					// mkdir creates only the last path level, so the parent directories must
					// already exist.
					f.mkdir();
				}
				try {
					// 打开huangli.db文件
					InputStream is = context.getAssets().open(HL_DB_NAME);
					// 写入输出流
					OutputStream os = new FileOutputStream(HL_DB_PATH + HL_DB_NAME);
					// 复制数据库文件
					byte[] buffer = new byte[1024];
					int length;
					// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					os.flush();
					os.close();
					is.close();
				} catch (Exception e) {
					System.out.println("黄历数据库写入异常");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("黄历数据库创建异常");
			e.printStackTrace();
		}

		// openOrCreateDatabase creates an empty database if the file is still missing, so callers
		// get a database even when the asset copy failed.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(HL_DB_PATH + HL_DB_NAME, null);
		return db;
	}

	/**
	 * 将图片转为byte方法
	 * 
	 * @param bitmap
	 * @return
	 */
	public byte[] getByteArrayForBitmap(Bitmap bitmap) {
		// Encodes as lossless PNG, where the quality value of 100 has no effect, producing bytes
		// that fit the blob columns above.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return b;
	}

}
