/*
 * Gives each subclassed activity a shared shutdown hook plus two message helpers. onCreate
 * registers a receiver for the "tt.suc.dexunapp.baseActivity" action and onDestroy removes it, so
 * every live subclass instance listens for as long as it exists. Sending that action with an int
 * extra "closeAll" equal to 1 makes each listening activity finish itself; showDialog and showMsg
 * show an alert with one confirm button and a short toast.
 */
package tt.suc.dexunapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 *	应用的所有的Activity必须继承此处的Activity，
          不然无法关闭所有的Activity
*/
public class BaseActivity extends AppCompatActivity {

    private MyBaseActiviy_Broad oBaseActiviy_Broad;

    //注册广播
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh receiver per instance, kept in the field so onDestroy unregisters this same
        // object.
        oBaseActiviy_Broad = new MyBaseActiviy_Broad();
        IntentFilter intentFilter = new IntentFilter("tt.suc.dexunapp.baseActivity");
        registerReceiver(oBaseActiviy_Broad, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreate having run.
        unregisterReceiver(oBaseActiviy_Broad);
    }

    public void showDialog(String title, String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.pic_m);
        builder.setTitle(title);
        builder.setMessage(strMsg);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton("确认", null);
        builder.create().show();
    }

    public void showMsg(String str) {
        Toast.makeText(BaseActivity.this,str,Toast.LENGTH_SHORT).show();
    }

    //判断接收的Broadcast是无否是通知关闭所有程序的请求
    public class MyBaseActiviy_Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //判断是否为关闭所有页面通知
            if (intent.getIntExtra("closeAll", 0) == 1) {
                finish();//关闭当前页面
            }
        }
    }
}
