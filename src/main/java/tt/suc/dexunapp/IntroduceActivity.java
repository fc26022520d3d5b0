/*
 * Shows a three-page introduction whose images come from the database, then opens
 * DexunXiaomiActivity. onCreate opens a readable database, decodes the three image blobs of the
 * first ViewpagerDrawable row into mBitmapDrawablesList, and builds a pager from three inflated
 * layouts that show those bitmaps in order. Only the third page wires its enter button, which
 * starts the next activity and finishes this one. The database stays open until onDestroy closes
 * it.
 */
package tt.suc.dexunapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tt.suc.dexunapp.sqlite.MyHealthSQLiteOpenHelper;

public class IntroduceActivity extends BaseActivity{
    MyHealthSQLiteOpenHelper mSqLiteOpenHelper;
    SQLiteDatabase mdb;

    Button mbtnEnter;

    /**
     * Filled in page order by getViewpagerDrawable; initViewpager reads indexes 0 to 2, so it
     * needs three entries here.
     */
    List<Bitmap> mBitmapDrawablesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_introduce);

        //打开数据库
        mSqLiteOpenHelper = new MyHealthSQLiteOpenHelper(this);
        mdb = mSqLiteOpenHelper.getReadableDatabase();

        getViewpagerDrawable();

        initViewpager();
    }

    /**
     * 查询引导页所需要的图片
     */

    private void getViewpagerDrawable(){
        byte[] bit1 = null;
        byte[] bit2 = null;
        byte[] bit3 = null;
        Bitmap bitmap ;
        Cursor cursor = mdb.query("ViewpagerDrawable", null, null, null, null, null, null);
        // Only the first row is read; with no rows the list stays empty.
        if (cursor.moveToNext()) {
            bit1 = cursor.getBlob(cursor.getColumnIndex("pager1"));
            // decodeByteArray returns null for bytes it cannot decode, and that null is still
            // added to keep the page order.
            bitmap = BitmapFactory.decodeByteArray(bit1,0,bit1.length);
            mBitmapDrawablesList.add(bitmap);

            bit2 = cursor.getBlob(cursor.getColumnIndex("pager2"));
            bitmap = BitmapFactory.decodeByteArray(bit2,0,bit2.length);
            mBitmapDrawablesList.add(bitmap);

            bit3 = cursor.getBlob(cursor.getColumnIndex("pager3"));
            bitmap = BitmapFactory.decodeByteArray(bit3,0,bit3.length);
            mBitmapDrawablesList.add(bitmap);
        }
    }

    /**
     * 初始化viewpager
     */
    private void initViewpager(){
        ViewPager pager = findViewById(R.id.viewPager);
        List<View> views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.viewpager_pager1, null);
        ImageView ivpager1 = view1.findViewById(R.id.ivpager1);
        // FIT_XY stretches each image to fill its page without keeping its aspect ratio.
        ivpager1.setImageBitmap(mBitmapDrawablesList.get(0));
        ivpager1.setScaleType(ImageView.ScaleType.FIT_XY);
        View view2 = inflater.inflate(R.layout.viewpager_pager2, null);
        ImageView ivpager2 = view2.findViewById(R.id.ivpager2);
        ivpager2.setImageBitmap(mBitmapDrawablesList.get(1));
        ivpager2.setScaleType(ImageView.ScaleType.FIT_XY);
        View view3 = inflater.inflate(R.layout.viewpager_pager3, null);
        ImageView ivpager3 = view3.findViewById(R.id.ivpager3);
        ivpager3.setImageBitmap(mBitmapDrawablesList.get(2));
        ivpager3.setScaleType(ImageView.ScaleType.FIT_XY);

        // Only the last page carries the enter button wired here.
        setEnterOnCLickListener(view3);

        views.add(view1);
        views.add(view2);
        views.add(view3);

        // The adapter keeps all three views for the pager's lifetime and reuses them rather than
        // inflating again.
        ViewpagerAdapter adapter = new ViewpagerAdapter(views);
        //设置适配器
        pager.setAdapter(adapter);

    }

    /**
     * 开启进入主页面button的监听
     */
    public void setEnterOnCLickListener(View view){
        mbtnEnter = view.findViewById(R.id.btnEnter);
        mbtnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadManagerLayout();
            }
        });
    }

    /**
     * 进入主页面
     */
    public void loadManagerLayout(){

        Intent intent = new Intent();
        intent.setClass(IntroduceActivity.this,DexunXiaomiActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    class ViewpagerAdapter extends PagerAdapter{

        private List<View> views;

        public ViewpagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        public ViewpagerAdapter() {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == o;
        }

        /**
         * Removes the prebuilt view from the pager but keeps it in views, so instantiateItem can
         * add the same object back later.
         */
        @Override
        public void destroyItem(View container, int position,
                                Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate before the base class unregisters its receiver.
        if(mdb.isOpen()){
            mdb.close();
        }
        super.onDestroy();
    }
}
