/*
 * Shows a short toast in the screen centre, with its view drawn at 80% opacity.
 */
package cn.com.soldetro.saleassistantphone.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class TipUtil {
	public static void lightMessage(Context context,String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.getView().setAlpha(0.8f);
		toast.show();
	}
}
