package tt.suc.dexunapp.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyHealthSQLiteOpenHelperTest {

    @Test
    public void almanacDatabaseIsCopiedFromAssetsAndOpened() {
        // A phone has the data folder's parent; the test machine needs it made.
        File dir = new File(MyHealthSQLiteOpenHelper.HL_DB_PATH);
        dir.getParentFile().mkdirs();
        File file = new File(dir, MyHealthSQLiteOpenHelper.HL_DB_NAME);
        file.delete();
        SQLiteDatabase db = new MyHealthSQLiteOpenHelper(RuntimeEnvironment.getApplication()).openorCreateHLDatabase();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name=?",
                new String[]{MyHealthSQLiteOpenHelper.HL_TABLE_NAME});
        assertTrue(cursor.moveToFirst());
        cursor.close();
        db.close();
        file.delete();
        dir.delete();
    }

    @Test
    public void bitmapBecomesPng() {
        byte[] png = new MyHealthSQLiteOpenHelper(RuntimeEnvironment.getApplication())
                .getByteArrayForBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }
}
