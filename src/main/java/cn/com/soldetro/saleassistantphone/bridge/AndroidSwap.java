/*
 * Connects the app's web pages to native Android features through a JavaScript bridge: login and
 * session storage, a local SQLite store of catalog data, orders and usage counters, server
 * downloads and uploads, Bluetooth printing, camera and gallery, and WeChat link sharing. Slow
 * work runs on new threads whose results the page polls later (getPostResult, getTableLoadPercent,
 * queryFile, getPicPhoto). Order editing happens in a pair of working tables that saveOperRecord
 * copies into draft or final tables and that syncOrderRecord queues and posts to the server. Login
 * state lives in static fields, filled by login or restored by getInitUrl from lb_login_info, and
 * is read by the static getters and by requests that send the user id. Each method opens its own
 * DBHelper on libang.db.
 */
package cn.com.soldetro.saleassistantphone.bridge;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.com.soldetro.saleassistantphone.MainActivity;
import cn.com.soldetro.saleassistantphone.R;
import cn.com.soldetro.saleassistantphone.control.DataControl;
import cn.com.soldetro.saleassistantphone.dao.DBHelper;
import cn.com.soldetro.saleassistantphone.init.DataHandler;
import cn.com.soldetro.saleassistantphone.util.DateUtils;
import cn.com.soldetro.saleassistantphone.util.HttpUtil;
import cn.com.soldetro.saleassistantphone.util.IOUtil;
import cn.com.soldetro.saleassistantphone.util.ImageUtil;
import cn.com.soldetro.saleassistantphone.util.MD5Util;
import cn.com.soldetro.saleassistantphone.util.QRCodeUtil;
import cn.com.soldetro.saleassistantphone.util.TipUtil;
import cn.com.soldetro.saleassistantphone.util.WxUtil;
import cn.com.soldetro.saleassistantphone.util.ZipUtil;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidSwap {
	/**
	 * The hosting activity; besides UI work it supplies startActivityForResult and getData, which
	 * holds the results that queryFile and getPicPhoto poll.
	 */
	MainActivity context;
	/**
	 * Base folder from getExternalFilesDir("data"); news pages, the downloaded www copy, photos
	 * and local file lookups are resolved against it.
	 */
	String externalFolderPath;
	/**
	 * The session fields are static, so every bridge instance and the static getters share one
	 * login. login sets them from the server reply, and getInitUrl restores them when the stored
	 * login is from today; before either runs they are null and loginUserId is 0.
	 */
	private static String loginUser;
	private static String loginPassword;
	private static int loginUserId;
	private static String loginUserName;
	private static String posNum;
	private static String posName;
	private static String posAddr;
	private static String posCall;
	/**
	 * Results of post, keyed by the caller's callSign; worker threads write them and getPostResult
	 * reads them, hence the synchronized wrapper. A second post with the same callSign before the
	 * first is read replaces the earlier result.
	 */
	private Map<String, String> postResult = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Progress text for getTableLoadPercent; loadServerTable sets it to "(started/total)" before
	 * each table and to null when it ends.
	 */
	private String tableLoadPercent = "0/0";

	/**
	 * Latest result of the Bluetooth probe thread, refreshed about every three seconds; printer
	 * and hasBluetooth read it instead of probing themselves.
	 */
	private static boolean bluetooth;
	/**
	 * Created lazily by isWeiXinAppInstall; shareUrlToWx uses it only after initWxAndCheck has
	 * passed.
	 */
	public IWXAPI wxapi;

	DataHandler dataHandler;

	public AndroidSwap(MainActivity mAct) {
		this.context = mAct;
		// Must be set before DataHandler is built, because DataHandler receives this path.
		externalFolderPath = context.getExternalFilesDir("data").getAbsolutePath();
		dataHandler = new DataHandler(context, externalFolderPath);
		dataControl = new DataControl(context);
		// Starts a polling thread that never ends; each new instance starts one more.
		listenerBluetoothState();
	}

	private DataControl dataControl;

	/**
	 * Sends the request on a new thread and returns at once; the page then polls getPostResult
	 * with the same callSign until it gets a non-null string. With offlineSupport the JSON body
	 * goes through DataControl as a map and the reply is turned back into JSON; otherwise the raw
	 * body goes to HttpUtil.postForString and its string reply is stored as is.
	 */
	@JavascriptInterface
	public void post(final String uri, final String data, final boolean offlineSupport, final String callSign) {
		new Thread() {
			@Override
			public void run() {
				if(offlineSupport){
					Gson gson = new Gson();
					// Gson decodes into an untyped Map, so JSON numbers arrive as Double and
					// nested objects arrive as maps.
					Map<String, Object> obj= gson.fromJson(data, Map.class);
		            Map<String, Object> result = dataControl.post(uri, obj);
		            String jsonStr = gson.toJson(result);
		            postResult.put(callSign, jsonStr);
				}else{
					String postResultString = HttpUtil.postForString(uri, data, offlineSupport);
					postResult.put(callSign, postResultString);
				}
			};
		}.start();

	}

	/**
	 * Synchronous login: the request carries name, password, the current epoch milliseconds and an
	 * MD5 key over name + password + time + a fixed suffix, so the key changes with every call. On
	 * a success reply the session fields are filled, saved to lb_login_info and the pending
	 * counters are sent; otherwise any server message is shown as a toast and false is returned.
	 */
	@JavascriptInterface
	public boolean login(String userName, String password) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();

		Long date = System.currentTimeMillis();
		String key = MD5Util.plainMD5(userName + password + date + "YOUR_SIGN_SALT");

		params.put("name", userName);
		params.put("password", password);
		params.put("date", date.toString());
		params.put("key", key);

		Map remoteData = HttpUtil.post("http://server.example:80/application/new/user/login", params, false);
		// The reply must carry success as Boolean true; the string "true" would not pass
		// equals(true).
		if (remoteData != null && remoteData.get("success").equals(true)) {
			JSONObject userInfo = (JSONObject) remoteData.get("user_info");
			// user_id may arrive as a number or as text; concatenating with "" first lets parseInt
			// accept either form, as long as the text is an integer.
			loginUserId = Integer.parseInt(userInfo.get("user_id")+"");
			loginUserName = String.valueOf(userInfo.get("user_name"));
			posNum = String.valueOf(userInfo.get("pos_number"));
			posName = String.valueOf(userInfo.get("pos_name"));
			posAddr = String.valueOf(userInfo.get("pos_addr"));
			posCall = String.valueOf(userInfo.get("pos_call"));
			loginUser = userName;
			loginPassword = password;

			// Saving comes first, then recordKPI, which sends loginUserId, so the fields above
			// must already be set.
			saveLoginInfo();
			recordKPI();

			return true;
		} else {
			if(remoteData != null && remoteData.get("msg") != null){
				msg(remoteData.get("msg").toString());
			}
		}

		return false;
	}

	/**
	 * Sends the pending usage counters without a new login; true is returned whatever recordKPI
	 * reports.
	 */
	@JavascriptInterface
	public boolean sign(){
		recordKPI();
		return true;
	}

	/**
	 * Opens a page from the bundled www assets in the portrait view. The width is derived from the
	 * view's measured height, e.g. a 1000 px tall view becomes 630 px wide; before the first
	 * layout pass the measured height is 0, so the width becomes 0.
	 */
	@JavascriptInterface
	public void showPortrait(final String path) {
		final Activity mainActivity = context;
		// View changes have to run on the UI thread, and the bridge call may arrive on another
		// thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView productBookLinkWebView = mainActivity.findViewById(R.id.forum_portrait);
				ViewGroup.LayoutParams layoutParams = productBookLinkWebView.getLayoutParams();
				double width = 0.63 * productBookLinkWebView.getMeasuredHeight();
				layoutParams.width = (int) width;
				productBookLinkWebView.setLayoutParams(layoutParams);
				productBookLinkWebView.loadUrl("file:///android_asset/www/" + path);
				// Raises the portrait container above the rest of the layout; hidePortrait raises
				// forum_context again.
				mainActivity.findViewById(R.id.forum_portrait_content).bringToFront();
			}
		});
	}

	@JavascriptInterface
	public void hidePortrait() {
		final Activity mainActivity = context;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView productBookLinkWebView = mainActivity.findViewById(R.id.forum_portrait);
				productBookLinkWebView.loadUrl("file:///android_asset/www/product_book_link_view.html");
				mainActivity.findViewById(R.id.forum_context).bringToFront();
			}
		});
	}

	/**
	 * Returns something the page can load for a stored file id. When online and nothing is on disk
	 * yet, it starts a background download through DataHandler and returns the remote URL for the
	 * page to load directly. Otherwise it returns the local path; when no non-empty local file
	 * exists, getDownloadFile gives null, the call on it throws, and the bundled placeholder image
	 * is returned.
	 */
	@JavascriptInterface
	public String getFileById(String id) {
		final String url = "http://server.example:80/application/new/file/get?id=" + id;

		// hasFile checks existence only, while getDownloadFile also needs a length above zero, so
		// an empty file on disk leads to the placeholder even when online.
		if (HttpUtil.checkNetWork() && !hasFile(id)) {
			new Thread() {
				public void run() {
					dataHandler.getOkFile(url);
				};
			}.start();
		} else {
			File file = getDownloadFile(id);
			try {
				return file.getCanonicalPath();
			} catch (Exception e) {
				return "file:///android_asset/www/res/module/imgs/style/no_img.jpg";
			}
		}

		return url;
	}

	/**
	 * Follows the same flow as getFileById, but while the download runs the page gets a direct
	 * .mp4 address under /res/videos instead of the file/get URL.
	 */
	@JavascriptInterface
	public String getVideoById(String id) {
		final String downloadURL = "http://server.example:80/application/new/file/get?id=" + id;

		String url = "http://server.example:80/res/videos/" + id + ".mp4";

		if (HttpUtil.checkNetWork() && !hasFile(id)) {
			new Thread() {
				public void run() {
					dataHandler.getOkFile(downloadURL);
				};
			}.start();
		} else {
			File file = getDownloadFile(id);
			try {
				return file.getCanonicalPath();
			} catch (Exception e) {
				return "file:///android_asset/www/res/module/imgs/style/no_img.jpg";
			}
		}

		return url;
	}

	/**
	 * Replaces the working order with the items of a JSON object that maps product title to
	 * quantity. All rows go into lb_md_oper_order_cp_map through one insert ... select ... union
	 * all statement, each with o_id -1; the head table is emptied and not refilled here.
	 */
	@JavascriptInterface
	public void loadOrder(String orderItems) throws JSONException {
		Gson gson = new Gson();
		Map<String, Object> order = gson.fromJson(orderItems, Map.class);
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		this.deleteOperRecord();
		StringBuilder sql = new StringBuilder();
		sql.append("insert into lb_md_oper_order_cp_map(id, o_id, p_id, count, price, type, qt_title, other_type)\n");
		Set<String> keys = order.keySet();
		for (String itemKey : keys) {
			// Finds the parent class id of the product's category by customized_title, while the
			// row inserted below matches lb_cp_detail by title.
			String sqlSelectCategoryId = "select p_id from lb_cp_class where id = (select category from lb_cp_detail where customized_title = '"+ escapeSql(itemKey) + "')";
			List<Map> items = dbHelper.execQuery(sqlSelectCategoryId);
			// items.get(0) needs a match; an unknown title throws, and the working order stays
			// empty because it was cleared above.
			int categoryId = Integer.parseInt("" + items.get(0).get("p_id"));
			String otherType = "";
			// Parent classes 1 to 4 choose the other_type code; any other parent leaves it empty.
			if(categoryId == 1){
				otherType = "nq";
			}else if(categoryId == 2){
				otherType = "wq";
			}else if(categoryId == 3){
				otherType = "mq";
			}else if(categoryId == 4){
				otherType = "jfc";
			}

			// Each item adds one select line ending in " union all\n ", e.g. {"A": 2} gives select
			// null, -1, id, '2.0', price, ... where title = 'A' union all. The final statement
			// drops the last 11 characters, "union all\n ", of the last line. The count is written
			// as quoted text of the Gson value, which is why 2 becomes '2.0'.
			sql.append("select null, -1, id, '#COUNT#', price, '#TYPE#', null, null  from lb_cp_detail where title = '#TITLE#' union all\n ".replace("#COUNT#", escapeSql("" + order.get(itemKey))).replace("#TITLE#", escapeSql(itemKey)).replace("#TYPE#", otherType));
		}

		// strip the trailing "union all"
		dbHelper.execSQL(sql.toString().substring(0, sql.length() - 11));
	}

	/**
	 * Adds one unit of a product to the working order. Any failure, including a product id whose
	 * category has no parent row, is logged and gives false.
	 */
	@JavascriptInterface
	public boolean addOrderItem(String productDetailId) {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			StringBuilder sql = new StringBuilder();
			// Rows are tied to the working head's id when a head with a non-blank id exists;
			// otherwise they carry -1 like the rows loadOrder writes.
			String headId = "-1";
			List<Map> headList = dbHelper.execQuery("select id from lb_md_oper_order");
			if (headList != null && headList.size() > 0 && headList.get(0).get("id").toString().trim().length() > 0) {
				headId = headList.get(0).get("id").toString();
			}
			sql.append("insert into lb_md_oper_order_cp_map(id, o_id, p_id, count, price, type, qt_title, other_type)\n");
			List<Map> productDetailList = dbHelper.execQuery("select p_id from lb_cp_class where id = (select category from lb_cp_detail where id = '"+ escapeSql(productDetailId) + "')");
			Map productDetail = productDetailList.get(0);
			int categoryId = Integer.parseInt("" + productDetail.get("p_id"));
			String otherType = "";
			if (categoryId == 1) {
				otherType = "nq";
			} else if (categoryId == 2) {
				otherType = "wq";
			} else if (categoryId == 3) {
				otherType = "mq";
			} else if (categoryId == 4) {
				otherType = "jfc";
			}

			// Adding the same product again inserts another row with count 1; getOperOrderRecord
			// then returns one row per p_id.
			String itemSql = "select null, #HEAD_ID#, id, 1, price, '#TYPE#', null, null  from lb_cp_detail where id = '#ID#'".replace("#HEAD_ID#", headId).replace("#ID#", escapeSql(productDetailId)).replace("#TYPE#", otherType);
			sql.append(itemSql);
			dbHelper.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * True when the working order has any detail rows, whatever their count or type.
	 */
	@JavascriptInterface
	public boolean checkOperOrder() {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		List<Map> orderItems = dbHelper.execQuery("select * from lb_md_oper_order_cp_map");
		if (orderItems != null && orderItems.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the page's view of the working order as JSON {"head": [...], "detail": [...]};
	 * getOrderRecord uses the same detail query.
	 */
	@JavascriptInterface
	public String getOperOrderRecord() {
		Map<String, Object> result = new HashMap<String, Object>();
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		String headSql = "select * from lb_md_oper_order";
		List<Map> head = dbHelper.execQuery(headSql);
		result.put("head", head);

		// Product rows with a positive count that are not of type zdy are joined to their product,
		// sub-class and parent class and reduced to one row per p_id; class_name is the parent
		// class text with a fixed word removed. The custom zdy rows are appended with p_id -1,
		// qt_title as title, no image, and other_type in the class_name column.
		String detailSql = "SELECT *\n" + "  FROM (\n" + "           SELECT map.id,\n" + "                  map.o_id,\n"
				+ "                  map.p_id,\n" + "                  map.price,\n" + "                  map.type,\n"
				+ "                  cp.title,\n" + "                  cp.img_id,\n" + "                  map.count,\n"
				+ "                  [REPLACE](hcls.text, '产品', '') class_name,\n"
				+ "                  cls.text sub_class_name\n" + "             FROM lb_md_oper_order_cp_map map\n"
				+ "                  LEFT JOIN\n" + "                  lb_cp_detail cp ON map.p_id = cp.id\n"
				+ "                  LEFT JOIN\n" + "                  lb_cp_class cls ON cp.category = cls.id\n"
				+ "                  LEFT JOIN\n" + "                  lb_cp_class hcls ON cls.p_id = hcls.id\n"
				+ "            WHERE map.count > 0 AND \n" + "                  map.type != 'zdy'\n" + "       )\n"
				+ " GROUP BY p_id\n" + "UNION ALL\n" + "SELECT id,\n" + "       o_id,\n" + "       -1,\n"
				+ "       price,\n" + "       type,\n" + "       qt_title title,\n" + "       NULL,\n"
				+ "       count,\n" + "       other_type,\n" + "       NULL\n"
				+ "  FROM lb_md_oper_order_cp_map\n" + " WHERE type = 'zdy';\n" + "\n";

		List<Map> detail = dbHelper.execQuery(detailSql);
		result.put("detail", detail);

		return new Gson().toJson(result);
	}

	/**
	 * Overwrites the working order from the page's JSON {head: {...}, detail: [...]}. The head is
	 * stored with the current loginUserId as m_u_id, whatever the JSON carries.
	 */
	@JavascriptInterface
	@SuppressWarnings("unchecked")
	public void recordOperOrder(String operOrderRecord) {
		Map<String, Object> source = new Gson().fromJson(operOrderRecord, Map.class);
		Map<String, Object> head = (Map<String, Object>) source.get("head");
		List<Map<String, Object>> detail = (List<Map<String, Object>>) source.get("detail");
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		dbHelper.execSQL("delete from lb_md_oper_order");
		// Every head value is written as quoted text; a missing key becomes the text "null"
		// through the "" + concatenation.
		dbHelper.execSQL("insert into lb_md_oper_order(id, m_u_id, num, customer_phone, customer_addr, nq_total, wq_total, mq_total, jfc_total, total, nq_remark, wq_remark, mq_remark, created_date_time) values ('#ID#','#M_U_ID#','#NUM#','#CUSTOMER_PHONE#','#CUSTOMER_ADDR#','#NQ_TOTAL#','#WQ_TOTAL#','#MQ_TOTAL#','#JFC_TOTAL#','#TOTAL#','#NQ_REMARK#','#WQ_REMARK#','#MQ_REMARK#','#CREATED_DATE_TIME#')".replace("#ID#", escapeSql("" + head.get("id"))).replace("#M_U_ID#", "" + loginUserId).replace("#NUM#", escapeSql("" + head.get("num"))).replace("#CUSTOMER_PHONE#", escapeSql("" + head.get("customer_phone"))).replace("#CUSTOMER_ADDR#", escapeSql("" + head.get("customer_addr"))).replace("#NQ_TOTAL#", escapeSql("" + head.get("nq_total"))).replace("#WQ_TOTAL#", escapeSql("" + head.get("wq_total"))).replace("#MQ_TOTAL#", escapeSql("" + head.get("mq_total"))).replace("#JFC_TOTAL#", escapeSql("" + head.get("jfc_total"))).replace("#TOTAL#", escapeSql("" + head.get("total"))).replace("#NQ_REMARK#", escapeSql("" + head.get("nq_remark"))).replace("#WQ_REMARK#", escapeSql("" + head.get("wq_remark"))).replace("#MQ_REMARK#", escapeSql("" + head.get("mq_remark"))).replace("#CREATED_DATE_TIME#", escapeSql("" + head.get("created_date_time"))));
		dbHelper.execSQL("delete from lb_md_oper_order_cp_map");
		if (detail != null) {
			for (int i = 0; i < detail.size(); i++) {
				Map<String, Object> item = detail.get(i);
				// Gson decodes numbers as Double, so p_id is read back with Double.valueOf; rows
				// with p_id above zero are stored as products with empty qt_title and other_type.
				if (item.get("p_id") != null && Double.valueOf("" + item.get("p_id")) > 0) {
					dbHelper.execSQL("insert into lb_md_oper_order_cp_map(id, o_id, p_id, count, price, type, qt_title, other_type) values (null, #O_ID#,'#P_ID#','#COUNT#','#PRICE#','#TYPE#','#QT_TITLE#','#OTHER_TYPE#')".replace("#O_ID#", "-1").replace("#P_ID#", escapeSql("" + item.get("p_id"))).replace("#COUNT#", escapeSql("" + item.get("count"))).replace("#PRICE#", escapeSql("" + item.get("price"))).replace("#TYPE#", escapeSql("" + item.get("type"))).replace("#QT_TITLE#", "").replace("#OTHER_TYPE#", ""));
				} else if ("zdy".equals(item.get("type"))) {
					dbHelper.execSQL("insert into lb_md_oper_order_cp_map(id, o_id, p_id, count, price, type, qt_title, other_type) values (null, #O_ID#,'#P_ID#','#COUNT#','#PRICE#','#TYPE#','#QT_TITLE#','#OTHER_TYPE#')".replace("#O_ID#", "-1").replace("#P_ID#", "-1").replace("#COUNT#", escapeSql("" + item.get("count"))).replace("#PRICE#", escapeSql("" + item.get("price"))).replace("#TYPE#", escapeSql("" + item.get("type"))).replace("#QT_TITLE#", escapeSql("" + item.get("title"))).replace("#OTHER_TYPE#", escapeSql("" + item.get("qt_type"))));
				}
			}
		}
	}

	/**
	 * Empties both working tables; loadOrder and getOrderRecord call this before they refill them.
	 */
	@JavascriptInterface
	public void deleteOperRecord() {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		dbHelper.execSQL("delete from lb_md_oper_order");
		dbHelper.execSQL("delete from lb_md_oper_order_cp_map");
	}

	/**
	 * Copies the working order into stored tables: saveType "1" writes a draft into the
	 * lb_md_tmp_order tables, "2" writes the final order into the lb_md_order tables, and any
	 * other value returns false. The stored copy with the same id is deleted first, so saving
	 * again replaces it, and the id is then handed to syncOrderRecord. Any failure, such as an
	 * empty working head, is logged and returns false.
	 */
	@JavascriptInterface
	public boolean saveOperRecord(String saveType) {
		if ("1".equals(saveType)) {
			try {
				DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
				// The head is read back through getOperOrderRecord's JSON; get(0) throws when the
				// working head is empty.
				String operOrderRecord = this.getOperOrderRecord();
				Map<String, Object> source = new Gson().fromJson(operOrderRecord, Map.class);
				Map<String, Object> head = ((List<Map<String, Object>>) source.get("head")).get(0);

				String createdDateTime = head.get("created_date_time") + "";

				// Highest draft id, with a 0 row in the union so that an empty table still yields
				// a number: drafts 3 and 7 give 7, no drafts give 0.
				List<Map> newRecordIdList = dbHelper.execQuery("select max(id) id from\n" + "(select max(id) id from lb_md_tmp_order\n" + "union all \n" + "select 0 id)");

				String recordId = "";
				if (head.get("id") != null && head.get("id").toString().trim().length() >= 1) {
					recordId = head.get("id") + "";
				}

				// a new draft order gets the next free id
				if (recordId.length() <= 0) {
					// E.g. a highest draft id of 7 gives a new id of 8; an empty draft table gives
					// 1.
					recordId = (Integer.valueOf(newRecordIdList.get(0).get("id") + "") + 1) + "";
				}

				this.deleteOrder(recordId, saveType);

				// A stored creation time is kept as a quoted literal; otherwise SQLite's current
				// UTC time in the yyyy-MM-dd HH:mm:ss form is used.
				createdDateTime = head.get("created_date_time") != null && head.get("created_date_time").toString().trim().length() >= 1 ? "'" + escapeSql(createdDateTime) + "'" : "strftime('%Y-%m-%d %H:%M:%S', 'now')";
				// A blank or missing num is stored as an empty string.
				String num = head.get("num") != null && head.get("num").toString().trim().length() >= 1 ? head.get("num") + "" : "";

				String saveSql = "insert into lb_md_tmp_order(id, m_u_id, num, customer_phone, customer_addr, nq_total, wq_total, mq_total, jfc_total, total, nq_remark, wq_remark, mq_remark, created_date_time)\n" + "select '#ID#', m_u_id, '#NUM#', customer_phone, customer_addr, nq_total, wq_total, mq_total, jfc_total, total, nq_remark, wq_remark, mq_remark, #CREATED_DATE_TIME# from lb_md_oper_order";
				saveSql = saveSql.replace("#ID#", escapeSql(recordId)).replace("#CREATED_DATE_TIME#", createdDateTime).replace("#NUM#", escapeSql(num));

				// Detail rows keep their working-table id and get o_id set to the record id.
				String saveDetailSql = "insert into lb_md_tmp_order_cp_map(id, o_id, p_id, count, price, type, qt_title, other_type)\n" + "select id, '#ORDER_ID#', p_id, count, price, type, qt_title, other_type from lb_md_oper_order_cp_map";
				saveDetailSql = saveDetailSql.replace("#ORDER_ID#", escapeSql(recordId));
				dbHelper.execSQL(saveSql);
				dbHelper.execSQL(saveDetailSql);

				syncOrderRecord(recordId, Integer.parseInt(saveType), context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else if ("2".equals(saveType)) {
			try {
				String operOrderRecord = this.getOperOrderRecord();
				Map<String, Object> source = new Gson().fromJson(operOrderRecord, Map.class);
				Map<String, Object> head = ((List<Map<String, Object>>) source.get("head")).get(0);

				// Final orders reuse the head id as it stands; no new id is generated on this
				// path.
				String recordId = head.get("id") + "";
				this.deleteOrder(recordId, saveType);

				DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
				String saveHeadSql = "insert into lb_md_order(id, m_u_id, num, customer_phone, customer_addr, nq_total, wq_total, mq_total, jfc_total, total, nq_remark, wq_remark, mq_remark, created_date_time)\n" + "select '#ID#', m_u_id, num, customer_phone, customer_addr, nq_total, wq_total, mq_total, jfc_total, total, nq_remark, wq_remark, mq_remark, created_date_time from lb_md_oper_order";
				saveHeadSql = saveHeadSql.replace("#ID#", escapeSql(recordId));

				String saveDetailSql = "insert into lb_md_order_cp_map(id, o_id, p_id, count, price, type, qt_title, other_type)\n" + "select id, '#ORDER_ID#', p_id, count, price, type, qt_title, other_type from lb_md_oper_order_cp_map";
				saveDetailSql = saveDetailSql.replace("#ORDER_ID#", escapeSql(recordId));
				dbHelper.execSQL(saveHeadSql);
				dbHelper.execSQL(saveDetailSql);

				syncOrderRecord(recordId, Integer.parseInt(saveType), context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Does its work only when HttpUtil reports a network. On a worker thread it queues (id, type)
	 * in lb_order_alter_record, replacing an identical entry, then tries to upload every queued
	 * order, including entries left by earlier calls. A successful upload removes its entry; once
	 * the queue is empty, the draft tables are cleared and lb_md_order and lb_md_order_cp_map are
	 * downloaded again from the server.
	 */
	private void syncOrderRecord(final String id, final int type, final Context context) {
		if (HttpUtil.checkNetWork()) {
			new Thread() {
				public void run() {
					DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
					String deleteSql = "delete from lb_order_alter_record where order_id='#ORDER_ID#' and type='#TYPE#'".replace("#ORDER_ID#", escapeSql(id)).replace("#TYPE#", "" + type);
					dbHelper.execSQL(deleteSql);
					String insertSql = "insert into lb_order_alter_record(order_id, type) values('#ORDER_ID#', '#TYPE#')".replace("#ORDER_ID#", escapeSql(id)).replace("#TYPE#", "" + type);
					dbHelper.execSQL(insertSql);

					String sql = "select * from lb_order_alter_record";
					List<Map> recordList = dbHelper.execQuery(sql);
					if (recordList != null && recordList.size() > 0) {
						for (int i = 0; i < recordList.size(); i++) {
							Map record = recordList.get(i);
							String orderId = record.get("order_id") + "";
							String typ = record.get("type") + "";

							String headSqlTableName = "";
							String detailSqlTableName = "";
							// Type "1" is read from the draft tables and any other type from the
							// final tables.
							if ("1".equals(typ)) {
								headSqlTableName = "lb_md_tmp_order";
								detailSqlTableName = "lb_md_tmp_order_cp_map";
							} else {
								headSqlTableName = "lb_md_order";
								detailSqlTableName = "lb_md_order_cp_map";
							}

							String headSql = "select * from " + headSqlTableName + " where id='" + escapeSql(orderId) + "'";
							String detailSql = "select * from " + detailSqlTableName + " where o_id='" + escapeSql(orderId) + "'";

							List<Map> headList = dbHelper.execQuery(headSql);
							List<Map> detailList = dbHelper.execQuery(detailSql);

							Map head = null;
							List detail = null;

							if (headList != null && headList.size() > 0) {
								head = headList.get(0);
							}

							if (detailList != null && detailList.size() > 0) {
								detail = detailList;
							}

							// An order found in neither table is not sent, and its queue entry
							// stays.
							if (head != null || detail != null) {
								String num = head == null ? null : head.get("num") + "";
								String createdDateTime = head == null ? null : head.get("created_date_time") + "";
								// Sent with the current session's user id, not the m_u_id stored
								// in the order.
								String userId = loginUserId + "";

								Map<String, Object> dataMap = new HashMap<String, Object>();
								dataMap.put("id", userId);
								dataMap.put("orderNum", num);
								dataMap.put("createdDateTime", createdDateTime);
								dataMap.put("head", head);
								dataMap.put("map", detail);

								Gson gson = new Gson();
								String result = gson.toJson(dataMap);

								Map<String, String> params = new HashMap<String, String>();
								params.put("order", result);
								// Blocking request, made on this worker thread.
								Map<String, Object> postResult = HttpUtil
										.post("http://server.example:80/application/new/user/order/record",
												params, false);

								if (postResult != null) {
									Object success = postResult.get("success");
									// Compared as text, so both a Boolean true and the string
									// "true" count as success.
									if ("true".equals("" + success)) {
										String deleteSentSql = "delete from lb_order_alter_record where order_id='#ORDER_ID#' and type='#TYPE#'".replace("#ORDER_ID#", escapeSql(orderId)).replace("#TYPE#", escapeSql(typ));
										dbHelper.execSQL(deleteSentSql);

										List<Map> recordList2 = dbHelper
												.execQuery("select * from lb_order_alter_record");
										// Local order data is replaced by the server copy only
										// after every queued order has been sent.
										if (recordList2 != null && recordList2.size() < 1) {
											dbHelper.execSQL("delete from lb_md_tmp_order");
											dbHelper.execSQL("delete from lb_md_tmp_order_cp_map");

											String[] tableNames = new String[] { "lb_md_order",
													"lb_md_order_cp_map" };
											for (String tableName : tableNames) {
												try {
													String uri = "http://server.example:80/application/new/table/#TABLE_NAME#?id=#ID#".replace(
															"#TABLE_NAME#", tableName).replace("#ID#",
															loginUserId + "");
													File file = getFileSync(uri);
													if (file != null) {
														// The archive is unpacked next to the downloaded
														// file and must contain a file named exactly after
														// the table; writeTableData then replaces the
														// table's rows and the extracted file is removed.
														File dataFile = new File(file.getParent());
														ZipUtil.unZipFile(file.getCanonicalPath(),
																dataFile.getCanonicalPath() + File.separator);
														File unZipDataFile = new File(dataFile
																.getCanonicalPath()
																+ File.separator + tableName);
														if (unZipDataFile.exists()) {
															file.delete();
															writeTableData(unZipDataFile, tableName);
															unZipDataFile.delete();
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Removes one stored order and its detail rows; status "1" targets the draft tables and any
	 * other value the final tables.
	 */
	private void deleteOrder(String id, String status) {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		if ("1".equals(status)) {
			String deleteHeadSql = "delete from #TABLE_NAME# where id = '#ID#'".replace("#TABLE_NAME#", "lb_md_tmp_order");
			String deleteDetailSql = "delete from #TABLE_NAME# where o_id = '#ID#'".replace("#TABLE_NAME#", "lb_md_tmp_order_cp_map");
			dbHelper.execSQL(deleteHeadSql.replace("#ID#", escapeSql("" + id)));
			dbHelper.execSQL(deleteDetailSql.replace("#ID#", escapeSql("" + id)));
		} else {
			String deleteHeadSql = "delete from #TABLE_NAME# where id = '#ID#'".replace("#TABLE_NAME#", "lb_md_order");
			String deleteDetailSql = "delete from #TABLE_NAME# where o_id = '#ID#'".replace("#TABLE_NAME#", "lb_md_order_cp_map");
			dbHelper.execSQL(deleteHeadSql.replace("#ID#", escapeSql("" + id)));
			dbHelper.execSQL(deleteDetailSql.replace("#ID#", escapeSql("" + id)));
		}
	}

	/**
	 * Reads one order's created_date_time as text, from lb_cp_tmp_order for status "1" and from
	 * lb_cp_order otherwise; with no matching row, get(0) throws.
	 */
	private String getOrderCreatedDateTime(String id, String status) {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		if ("1".equals(status)) {
			String sql = "select created_date_time from lb_cp_tmp_order where id = " + quoteSql(id);
			List<Map> result = dbHelper.execQuery(sql);
			Map orderItem = result.get(0);
			String createdDateTime = orderItem.get("created_date_time") + "";
			return createdDateTime;
		} else {
			String sql = "select created_date_time from lb_cp_order where id = " + quoteSql(id);
			List<Map> result = dbHelper.execQuery(sql);
			Map orderItem = result.get(0);
			String createdDateTime = orderItem.get("created_date_time") + "";
			return createdDateTime;
		}
	}

	/**
	 * Online, it fetches the news page HTML from the server along with the user id, saves it as
	 * <newsId>.html in the data folder and returns that path. Offline it returns the same path
	 * without checking that the file exists. A null reply or one without success ends in null.
	 */
	@JavascriptInterface
	public String getNewsById(String newsId) {
		try {
			if (!HttpUtil.checkNetWork()) {
				File localFile = new File(externalFolderPath + File.separator + newsId + ".html");
				return localFile.getCanonicalPath();
			} else {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("newsId", newsId);
				param.put("userId", loginUserId);
				Map<String, Object> result = HttpUtil.post("http://server.example:80/application/new/public/news/html", param, true);

				if ((Boolean) result.get("success")) {
					String html = result.get("data").toString();
					File newsFile = new File(externalFolderPath + File.separator + newsId + ".html");
					IOUtil.writeTextFile(html, newsFile);
					return newsFile.getCanonicalPath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves a URL cache-first, keyed by the MD5 of the URL in lb_data_cache. A cached path is
	 * returned at once, and offline with no entry the result is null. Online with no entry it
	 * starts a background download and returns the original URL for this call; a later call then
	 * returns the saved local path.
	 */
	@JavascriptInterface
	public String getFile(final String url) {
		try {
			if (!HttpUtil.checkNetWork() || getRecordFromDB(url) != null) {
				return getRecordFromDB(url);
			} else {
				new Thread() {
					@Override
					public void run() {
						try {
							File file = dataHandler.getFile(url);
							String path = file.getCanonicalPath();
							recordToDB(url, path);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}
	}

	/**
	 * Blocking download through DataHandler on the calling thread. Offline it shows a toast and
	 * returns null, so callers must handle null.
	 */
	public File getFileSync(String url) {
		if (HttpUtil.checkNetWork()) {
			return dataHandler.getFile(url);
		} else {
			msg("请连接网络");
			return null;
		}
	}

	/**
	 * Delete-then-insert means a repeated URL replaces its older cache row instead of adding one;
	 * the stored time is in epoch milliseconds.
	 */
	private void recordToDB(String key, String value) {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		SQLiteDatabase db = dbHelper.getDatabase();
		ContentValues values = new ContentValues();
		String sign = MD5Util.encode(key);
		values.put("sign", sign);
		values.put("content", value);
		values.put("created_date_time", new Date().getTime());
		db.delete("lb_data_cache", "sign=?", new String[] { sign });
		db.insert("lb_data_cache", null, values);
	}

	/**
	 * Hashes the key the same way recordToDB does and returns the first matching content, or null;
	 * the cursor is closed on every path.
	 */
	private String getRecordFromDB(String key) {
		key = MD5Util.encode(key);
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor cursor = db.query("lb_data_cache", new String[] { "content" }, "sign=?", new String[] { key }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String result = cursor.getString(0);
				return result;
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Shows a toast through TipUtil; the other methods here also use it for user-facing errors.
	 */
	@JavascriptInterface
	public void msg(String message) {
		TipUtil.lightMessage(context, message);
	}

	/**
	 * The static getters return the shared session fields, which are 0 or null before a login or
	 * restore.
	 */
	@JavascriptInterface
	public static int getUserId() {
		return loginUserId;
	}

	@JavascriptInterface
	public String getServerURI() {
		return "http://server.example:80";
	}

	@JavascriptInterface
	public static boolean hasNetwork() {
		return HttpUtil.checkNetWork();
	}

	@JavascriptInterface
	public static String getLoginUserName() {
		return loginUserName;
	}

	@JavascriptInterface
	public static String getPosNum() {
		return posNum;
	}

	@JavascriptInterface
	public static String getPosName() {
		return posName;
	}

	@JavascriptInterface
	public static String getPosAddr() {
		return posAddr;
	}

	@JavascriptInterface
	public static String getPosCall() {
		return posCall;
	}

	/**
	 * Poll target for post. A non-null result is removed as it is read, so each result is
	 * delivered once; null means either not ready yet or already taken.
	 */
	@JavascriptInterface
	public String getPostResult(String callSign) {
		String result = this.postResult.get(callSign);
		if (result != null) {
			this.postResult.remove(callSign);
		}
		return result;
	}

	/**
	 * Lists final orders (type 2) and drafts (type 1) together as JSON, newest first, optionally
	 * filtered by a substring of num. The creation time is cut to yyyy/MM/dd before sorting, so
	 * orders from the same day have no fixed order among themselves.
	 */
	@JavascriptInterface
	public String getHistoryList(String keyword) {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		String sql = null;
		if (keyword != null) {
			// A % or _ in the keyword still acts as a LIKE wildcard; escapeSql only doubles single
			// quotes.
			sql = "select * from \n" + "(SELECT\n" + "	id,\n" + "	m_u_id,\n" + "	num,\n" + "	customer_phone,\n" + "	customer_addr,\n" + "	nq_total,\n" + "	wq_total,\n" + "	mq_total,\n" + "	jfc_total,\n" + "	total,\n" + "	nq_remark,\n" + "	wq_remark,\n" + "	mq_remark,\n" + "	strftime('%Y/%m/%d', created_date_time) created_date_time,\n" + "	2 type\n" + "FROM\n" + "	lb_md_order\n" + "union all \n" + "SELECT\n" + "	id,\n" + "	m_u_id,\n" + "	num,\n" + "	customer_phone,\n" + "	customer_addr,\n" + "	nq_total,\n" + "	wq_total,\n" + "	mq_total,\n" + "	jfc_total,\n" + "	total,\n" + "	nq_remark,\n" + "	wq_remark,\n" + "	mq_remark,\n" + "	strftime('%Y/%m/%d', created_date_time) created_date_time,\n" + "	1 type\n" + "FROM\n" + "	lb_md_tmp_order)\n where num like '%" + escapeSql(keyword) + "%'";
		} else {
			sql = "select * from \n" + "(SELECT\n" + "	id,\n" + "	m_u_id,\n" + "	num,\n" + "	customer_phone,\n" + "	customer_addr,\n" + "	nq_total,\n" + "	wq_total,\n" + "	mq_total,\n" + "	jfc_total,\n" + "	total,\n" + "	nq_remark,\n" + "	wq_remark,\n" + "	mq_remark,\n" + "	strftime('%Y/%m/%d', created_date_time) created_date_time,\n" + "	2 type\n" + "FROM\n" + "	lb_md_order\n" + "union all \n" + "SELECT\n" + "	id,\n" + "	m_u_id,\n" + "	num,\n" + "	customer_phone,\n" + "	customer_addr,\n" + "	nq_total,\n" + "	wq_total,\n" + "	mq_total,\n" + "	jfc_total,\n" + "	total,\n" + "	nq_remark,\n" + "	wq_remark,\n" + "	mq_remark,\n" + "	strftime('%Y/%m/%d', created_date_time) created_date_time,\n" + "	1 type\n" + "FROM\n" + "	lb_md_tmp_order)\n";
		}

		sql = sql + " order by created_date_time desc";
		List<Map> result = dbHelper.execQuery(sql);
		return new Gson().toJson(result);
	}

	/**
	 * Returns a JSON array holding the product's row, or an empty array when the id has no match.
	 */
	@JavascriptInterface
	public String getProductDetail(String id) {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		String sql = "select id, title, introduce, img_id, authentication_id, price from lb_cp_detail where id = " + quoteSql(id);
		List<Map> result = dbHelper.execQuery(sql);
		return new Gson().toJson(result);
	}

	/**
	 * Loads a stored order into the working tables, replacing what was there, and returns it in
	 * getOperOrderRecord's shape; tmp selects the draft tables. An orderId of -1 skips the copy
	 * and only returns the current working order.
	 */
	@JavascriptInterface
	public String getOrderRecord(int orderId, boolean tmp) {
		Map<String, Object> result = new HashMap<String, Object>();
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);

		if (orderId != -1) {
			this.deleteOperRecord();
			String detailTableName = "";
			if (tmp) {
				detailTableName = "lb_md_tmp_order_cp_map";
			} else {
				detailTableName = "lb_md_order_cp_map";
			}

			// insert ... select * needs the stored and working tables to have the same columns in
			// the same order.
			String headSql = "insert into lb_md_oper_order select * from " + (tmp ? "lb_md_tmp_order" : "lb_md_order") + " where id = " + orderId;
			String query = "insert into lb_md_oper_order_cp_map select * from " + detailTableName + " where o_id = " + orderId;
			dbHelper.execSQL(headSql);
			dbHelper.execSQL(query);
		}

		String headSql = "select * from lb_md_oper_order";
		List<Map> head = dbHelper.execQuery(headSql);
		result.put("head", head);

		String detailSql = "SELECT *\n" + "  FROM (\n" + "           SELECT map.id,\n" + "                  map.o_id,\n" + "                  map.p_id,\n" + "                  map.price,\n" + "                  map.type,\n" + "                  cp.title,\n" + "                  cp.img_id,\n" + "                  map.count,\n" + "                  [REPLACE](hcls.text, '产品', '') class_name,\n" + "                  cls.text sub_class_name\n" + "             FROM lb_md_oper_order_cp_map map\n" + "                  LEFT JOIN\n" + "                  lb_cp_detail cp ON map.p_id = cp.id\n" + "                  LEFT JOIN\n" + "                  lb_cp_class cls ON cp.category = cls.id\n" + "                  LEFT JOIN\n" + "                  lb_cp_class hcls ON cls.p_id = hcls.id\n" + "            WHERE map.count > 0 AND \n" + "                  map.type != 'zdy'\n" + "       )\n" + " GROUP BY p_id\n" + "UNION ALL\n" + "SELECT id,\n" + "       o_id,\n" + "       -1,\n" + "       price,\n" + "       type,\n" + "       qt_title title,\n" + "       NULL,\n" + "       count,\n" + "       other_type,\n" + "       NULL\n" + "  FROM lb_md_oper_order_cp_map\n" + " WHERE type = 'zdy';\n" + "\n";

		List<Map> detail = dbHelper.execQuery(detailSql);
		result.put("detail", detail);

		return new Gson().toJson(result);
	}

	/**
	 * Returns the products under every sub-class of one parent class as JSON; the code nq, wq, mq
	 * or jfc chooses the parent class text. An unrecognised code leaves #TYPE_NAME# in the query
	 * as the text to match. Products are left-joined, so a sub-class without products appears with
	 * null product fields.
	 */
	@JavascriptInterface
	public String getOrderProductByType(String type) throws JSONException {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		String sql = "SELECT\n" + "	detail.id id,\n" + "	detail.img_id img_id,\n" + "	detail.title title,\n" + "	detail.price price,\n" + "	cls.text text\n" + "FROM\n" + "( SELECT id, text FROM lb_cp_class WHERE p_id IN ( SELECT id FROM lb_cp_class WHERE text = '#TYPE_NAME#' ) ) cls\n" + "LEFT JOIN	\n" + "lb_cp_detail detail ON cls.id = detail.category";
		if ("nq".equals(type)) {
			sql = sql.replace("#TYPE_NAME#", "内墙产品");
		} else if ("wq".equals(type)) {
			sql = sql.replace("#TYPE_NAME#", "外墙产品");
		} else if ("mq".equals(type)) {
			sql = sql.replace("#TYPE_NAME#", "木器产品");
		} else if ("jfc".equals(type)) {
			sql = sql.replace("#TYPE_NAME#", "基辅材产品");
		}

		List<Map> result = dbHelper.execQuery(sql);

		return new Gson().toJson(result);
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW; the download itself is left to that app.
	 */
	@JavascriptInterface
	public void downloadNewVersionApp(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * Loops forever on its own thread, once every 3 seconds plus the probe time; an interrupt is
	 * only logged and the loop goes on.
	 */
	private void listenerBluetoothState() {
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						bluetooth = getBluetoothState();
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Reports a printer only when the adapter is on and a bonded device whose name starts with the
	 * fixed prefix accepts an RFCOMM connection, which is closed at once. The first matching
	 * device decides the result: a failed connect returns false without trying later matches.
	 */
	private boolean getBluetoothState() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			return false;
		} else {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			for (BluetoothDevice bluetoothDevice : pairedDevices) {
				if (bluetoothDevice.getName().startsWith("Gprinter")) {
					BluetoothSocket bluetoothSocket = null;
					try {
						UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
						bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
						bluetoothSocket.connect();
						bluetoothSocket.close();
						return true;
					} catch (Exception e) {
						if (bluetoothSocket != null) {
							try {
								bluetoothSocket.close();
							} catch (IOException ignored) {
							}
						}
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sends the text, encoded as GBK over RFCOMM, to every bonded device whose name starts with
	 * the fixed prefix, opening one connection per device. It stops early when the last probe
	 * found no printer.
	 */
	@JavascriptInterface
	public void printer(String contents) {
		if (!bluetooth) {
			msg("请连接蓝牙打印机");
			return;
		}
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			msg("您的设备不支持蓝牙");
			return;
		}
		// Asks the user to enable Bluetooth but doesn't wait for the answer; the code goes on with
		// the bonded device list.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			context.startActivity(enableBtIntent);
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
		// Counting to the set's size while advancing the iterator visits each bonded device once.
		for (int i = 0; i < pairedDevices.size(); i++) {
			BluetoothDevice bluetoothDevice = iterator.next();
			if (!bluetoothDevice.getName().startsWith("Gprinter")) {
				continue;
			}
			BluetoothSocket btcSocket = null;
			try {
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
				btcSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
				btcSocket.connect();
				OutputStreamWriter btcOutputStream = new OutputStreamWriter(btcSocket.getOutputStream(), "GBK");// 蓝牙连接输出流
				btcOutputStream.write(contents);
				btcOutputStream.flush();
				btcOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Each device that fails shows its own toast, and the loop moves on.
				msg("请先连接蓝牙打印机");
			} finally {
				if (btcSocket != null) {
					try {
						btcSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns login_user from the first lb_login_info row, or an empty string when there is none.
	 */
	@JavascriptInterface
	public String getLastLoginUser() {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		List<Map> result = dbHelper.execQuery("select * from lb_login_info");
		if (result != null && result.size() > 0) {
			return "" + result.get(0).get("login_user");
		}
		return "";
	}

	@JavascriptInterface
	public boolean hasBluetooth() {
		return bluetooth;
	}

	/**
	 * Each record* method adds one row to lb_login_count under its own sign. recordKPI counts the
	 * rows per sign and clears the table after a successful upload. The result is whatever
	 * DBHelper.execSQL reports.
	 */
	@JavascriptInterface
	public boolean recordYSD() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count) values('ysd_count', 1)";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean recordCPTJ() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count) values('cptj_count', 1)";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean recordSRDZ() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count) values('srdz_count', 1)";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean recordFWJS() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count) values('fwjs_count', 1)";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean recordALZS() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count) values('alzs_count', 1)";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean recordXWZX() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count) values('xwzx_count', 1)";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean recordDGSQ() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count) values('dgsq_count', 1)";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sale user id attached to later recordXSXW rows; recordDGSQXSDL and recordLSQDDL set it, and
	 * it stays "-1" until one of them runs. It is static, so all instances share it.
	 */
	private static String currLoginSaleId = "-1";

	/**
	 * Makes the given sale user current, then logs a dgsqxsdl row for it; recordKPI reports these
	 * rows grouped per sale user as shopping_guide.
	 */
	@JavascriptInterface
	public boolean recordDGSQXSDL(String saleUserId) {
		try {
			currLoginSaleId = saleUserId;

			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count, sale_user_id) values('dgsqxsdl', 1, " + quoteSql(currLoginSaleId) + ")";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Works like recordDGSQXSDL but with the sign lsqddl, which recordKPI reports as
	 * history_order.
	 */
	@JavascriptInterface
	public boolean recordLSQDDL(String saleUserId) {
		try {
			currLoginSaleId = saleUserId;

			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count, sale_user_id) values('lsqddl', 1, " + quoteSql(currLoginSaleId) + ")";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The sign is xsxw_ followed by the code, e.g. code 12 gives xsxw_12; recordKPI gets 12 back
	 * with substr(sign, 6) because the prefix is five characters long.
	 */
	@JavascriptInterface
	public boolean recordXSXW(String code) {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String insertCountSql = "insert into lb_login_count(sign, count, sale_user_id) values('xsxw_" + escapeSql(code) + "', 1, " + quoteSql(currLoginSaleId) + ")";
			boolean success = dbHelper.execSQL(insertCountSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Keeps the stored credentials but sets created_date_time to -1, an instant that is not today,
	 * so isNeedLogin and getInitUrl ask for a new login.
	 */
	@JavascriptInterface
	public boolean logout() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String updateSql = "update lb_login_info set created_date_time = -1 where key='LOGIN_INFO'";
			boolean success = dbHelper.execSQL(updateSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when no login row exists, when the stored time can't be parsed, or when it isn't today
	 * according to DateUtils.isToday; a login therefore lasts until the day changes.
	 */
	@JavascriptInterface
	public boolean isNeedLogin() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			List<Map> result = dbHelper.execQuery("select * from lb_login_info");
			if (result != null && result.size() > 0) {
				Map loginInfo = result.get(0);
				String createdDateTime = loginInfo.get("created_date_time") + "";
				Long time = Long.valueOf(createdDateTime);
				Date date = new Date(time);
				return !DateUtils.isToday(date);
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public String getInitUrl() {
		String result = "file:///android_asset/www";
		try {
			File file = new File(externalFolderPath + "/www/");
			if (file.exists()) {
				int length = file.list().length;
				File testFile = new File(file.getCanonicalPath() + "/login.html");
				if (length > 40 && testFile.exists()) {
					result = "file://" + file.getCanonicalPath();
				}
			}

			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			List<Map> loginInfoList = dbHelper.execQuery("select * from lb_login_info");
			if (loginInfoList != null && loginInfoList.size() > 0) {
				Map loginInfo = loginInfoList.get(0);
				String createdDateTime = loginInfo.get("created_date_time") + "";
				Long time = Long.valueOf(createdDateTime);
				Date date = new Date(time);
				if (DateUtils.isToday(date)) {
					// 登录的人员信息
					loginUserId = Integer.valueOf(loginInfo.get("login_user_id") + "");
					loginUserName = loginInfo.get("login_user_name") + "";
					posNum = loginInfo.get("pos_num") + "";
					posName = loginInfo.get("pos_name") + "";
					posAddr = loginInfo.get("pos_addr") + "";
					posCall = loginInfo.get("pos_call") + "";
					return result + File.separator + "frame.html";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result += File.separator + "login.html";

		return result;
	}

	/**
	 * Keeps a single LOGIN_INFO row with the session fields and the current epoch milliseconds as
	 * created_date_time, which isNeedLogin and getInitUrl compare against today.
	 */
	private boolean saveLoginInfo() {
		try {
			DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
			String deleteSql = "delete from lb_login_info where key='LOGIN_INFO'";
			dbHelper.execSQL(deleteSql);
			String insertSql = "insert into lb_login_info(key, login_user,login_password,login_user_id,login_user_name,pos_num,pos_name,pos_addr,pos_call, created_date_time) values ('LOGIN_INFO', '#LOGIN_USER#','#LOGIN_PASSWORD#','#LOGIN_USER_ID#','#LOGIN_USER_NAME#','#POS_NUM#','#POS_NAME#','#POS_ADDR#','#POS_CALL#', '#CREATED_DATE_TIME#')";
			insertSql = insertSql.replace("#LOGIN_USER#", escapeSql(loginUser)).replace("#LOGIN_PASSWORD#", escapeSql(loginPassword)).replace("#LOGIN_USER_ID#", "" + loginUserId).replace("#LOGIN_USER_NAME#", escapeSql(loginUserName)).replace("#POS_NUM#", escapeSql(posNum)).replace("#POS_NAME#", escapeSql(posName)).replace("#POS_ADDR#", escapeSql(posAddr)).replace("#POS_CALL#", escapeSql(posCall)).replace("#CREATED_DATE_TIME#", System.currentTimeMillis() + "");

			boolean success = dbHelper.execSQL(insertSql);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uploads the usage counters with the user id and clears lb_login_count when the server
	 * reports success; otherwise it shows a toast and keeps the rows for the next attempt.
	 */
	private boolean recordKPI() {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		String sql = "select sign, count(1) count from lb_login_count where sign in ('ysd_count','cptj_count','srdz_count','fwjs_count','alzs_count','xwzx_count','dgsq_count') group by sign";
		List<Map> result = dbHelper.execQuery(sql);
		Map<String, Object> body = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();

		// Every known sign is sent, as 0 when it has no rows; counts from the query then replace
		// these defaults as text.
		String[] signs = { "ysd_count", "cptj_count", "srdz_count", "fwjs_count", "alzs_count", "xwzx_count", "dgsq_count" };
		for (String sign : signs) {
			params.put(sign, 0);
		}

		if (result != null && result.size() > 0) {
			for (Map item : result) {
				params.put("" + item.get("sign"), "" + item.get("count"));
			}
		}

		body.put("id", loginUserId);
		body.putAll(params);

		// One entry per sale user id, with the number of its lsqddl rows.
		List<Map> historyOrderList = dbHelper.execQuery("select count(1) history_login_count, sale_user_id history_login_id from lb_login_count where sign in ('lsqddl') group by sale_user_id");
		if (historyOrderList == null || historyOrderList.size() <= 0) {
			historyOrderList = new ArrayList<Map>();
		}

		List<Map> shoppingGuideList = dbHelper.execQuery("select count(1) shopping_guide_count, sale_user_id shopping_guide_id from lb_login_count where sign in ('dgsqxsdl') group by sale_user_id");
		if (shoppingGuideList == null || shoppingGuideList.size() <= 0) {
			shoppingGuideList = new ArrayList<Map>();
		}

		if (shoppingGuideList != null && shoppingGuideList.size() > 0) {
			for (int i = 0; i < shoppingGuideList.size(); i++) {
				Object guideId = shoppingGuideList.get(i).get("shopping_guide_id");
				// For each shopping guide, the xsxw_ rows logged under that sale user are counted
				// per code and attached as news_model.
				List<Map> newsModelList = dbHelper.execQuery("select substr(sign, 6) news_model_id, count(1) news_model_click_count from lb_login_count where sign like 'xsxw_%' and sale_user_id = " + quoteSql(guideId == null ? null : "" + guideId) + " group by sign");
				shoppingGuideList.get(i).put("news_model", newsModelList);
			}
		}

		body.put("history_order", historyOrderList);
		body.put("shopping_guide", shoppingGuideList);

		Map<String, Object> response = HttpUtil.post("http://server.example:80/application/new/user/kpi/record", body, false);

		// If the reply has no success key, the Boolean unboxing throws and the exception reaches
		// the caller.
		if (response == null || response.size() <= 0 || !(Boolean) response.get("success")) {
			msg("KPI记录失败");
		} else {
			String deleteSql = "delete from lb_login_count";
			// Deletes every row, including the lsqddl, dgsqxsdl and xsxw_ rows that were just
			// sent.
			dbHelper.execSQL(deleteSql);
			return true;
		}

		return false;
	}

	/**
	 * Polled by the page while loadServerTable runs; null means the last run has finished, and
	 * before any run the value is "0/0".
	 */
	@JavascriptInterface
	public String getTableLoadPercent() {

		return tableLoadPercent;
	}

	/**
	 * Replaces local tables with server copies on a worker thread. A null or blank argument loads
	 * the default list of 19 tables; otherwise the argument is split on commas and the names are
	 * used without trimming. Each table is downloaded as a zip for the current user, unpacked and
	 * written through writeTableData; a failing table is logged and the rest still load.
	 */
	@JavascriptInterface
	public void loadServerTable(final String tables) {
		new Thread() {
			@Override
			public void run() {
				String[] tableArr = new String[] { "lb_cp_book", "lb_cp_book_map", "lb_cp_class", "lb_cp_detail", "lb_cp_tag_map", "lb_images_server", "lb_images_wall", "lb_md_detail", "lb_md_order", "lb_md_order_cp_map", "lb_md_user", "lb_sys_dictionary_head", "lb_sys_dictionary_item", "lb_sys_upload", "lb_tl_detail_img", "lb_xl_detail", "lb_video_class", "lb_video", "lb_md_collect" };
				if (tables != null && tables.trim().length() > 0) {
					tableArr = tables.split(",");
				}
				int count = 0;
				for (String tableName : tableArr) {
					try {
						// Counts the tables started before this one: with two tables the page sees
						// (0/2), then (1/2), then null.
						tableLoadPercent = "(" + (count++) + "/" + tableArr.length + ")";
						String uri = "http://server.example:80/application/new/table/#TABLE_NAME#?id=#ID#".replace("#TABLE_NAME#", tableName).replace("#ID#", "" + loginUserId);
						File file = getFileSync(uri);
						if (file != null) {
							File dataFile = new File(file.getParent());
							ZipUtil.unZipFile(file.getCanonicalPath(), dataFile.getCanonicalPath() + File.separator);

							File unZipDataFile = new File(dataFile.getCanonicalPath() + File.separator + tableName);
							if (unZipDataFile.exists()) {
								file.delete();
								writeTableData(unZipDataFile, tableName);
								unZipDataFile.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				tableLoadPercent = null;
			}
		}.start();
	}

	/**
	 * Replaces all rows of a table with the rows of an extracted text file in one multi-row
	 * insert. The first line gives the column names with double quotes removed; each later line is
	 * pasted in as a value tuple, with a quoted "null" turned into SQL null. E.g. the header
	 * "id","name" and the line "1","null" give insert into t (id,name)values("1",null).
	 */
	private void writeTableData(File file, String tableName) {
		FileInputStream fis = null;
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		SQLiteDatabase db = dbHelper.getDatabase();
		// the old rows go only if the new ones are written
		db.beginTransaction();
		try {
			fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			String title = null;
			dbHelper.execSQL("delete from " + tableName);
			StringBuilder sqlItems = new StringBuilder();
			// first line holds the column names, the rest are value rows
			while ((line = reader.readLine()) != null) {
				if (title == null) {
					title = line.replace("\"", "");
					sqlItems.append("insert into ").append(tableName).append(" (").append(title).append(")").append("values");
					continue;
				}
				line = line.replaceAll("\"null\"", "null");
				sqlItems.append("(").append(line).append("),\n");
			}
			// Drops the trailing ",\n" after the last tuple; a header with no rows commits an
			// empty table. A file with no lines at all leaves sqlItems empty, the substring
			// throws, and nothing is committed.
			if (sqlItems.toString().endsWith("values") || dbHelper.execSQL(sqlItems.substring(0, sqlItems.length() - 2))) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks existence only, so an empty file counts as present.
	 */
	private boolean hasFile(String name) {
		return new File(externalFolderPath + File.separator + name).exists();
	}

	/**
	 * Null when the file is missing or empty.
	 */
	private File getDownloadFile(String name) {
		File file = new File(externalFolderPath + File.separator + name);
		return file.exists() && file.length() > 0 ? file : null;
	}

	/**
	 * Version read from lb_app_info, with a fixed fallback when the row is missing.
	 */
	@JavascriptInterface
	public String getAppVersion() {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		List<Map> result = dbHelper.execQuery("select value as version from lb_app_info where key='app_version'");
		if (result != null && result.size() > 0) {
			Map item = result.get(0);
			String version = item.get("version") + "";
			return version;
		} else {
			return "1.6.1";
		}
	}

	@JavascriptInterface
	public String getHtmlVersion() {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		List<Map> result = dbHelper.execQuery("select value as version from lb_app_info where key='html_version'");
		if (result != null && result.size() > 0) {
			Map item = result.get(0);
			String version = item.get("version") + "";
			return version;
		} else {
			return "20201102";
		}
	}

	/**
	 * Updates only an existing html_version row; a toast appears when execSQL reports failure.
	 */
	public void setHtmlVersion(String version) {
		DBHelper dbHelper = new DBHelper(context, "libang.db", null, 1);
		boolean b = dbHelper.execSQL("update lb_app_info set value='" + escapeSql(version) + "' where key='html_version'");
		if (!b) {
			msg("记录页面版本失败");
		}
	}

	/**
	 * On a worker thread it downloads the page bundle zip, unpacks it into the data folder's www,
	 * copies the bundled videos and then records the version. The version is recorded only after
	 * unpacking succeeds, and the zip is deleted in every case. getInitUrl switches to this copy
	 * on its next run, once the copy passes its entry-count check.
	 */
	@JavascriptInterface
	public void updateHtml(final String version) {
		new Thread() {
			@Override
			public void run() {
				File htmlZipFile = null;
				try {
					htmlZipFile = getFileSync("http://server.example:80/application/new/get/phone/html");
					if (htmlZipFile != null) {
						if (htmlZipFile.exists()) {
							File unzip = new File(externalFolderPath + "/www/");
							if (!unzip.exists()) {
								unzip.mkdirs();
							}
							ZipUtil.unZipFile(htmlZipFile.getCanonicalPath(), unzip.getCanonicalPath() + File.separator);
							loadVideo();
							setHtmlVersion(version);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg("更新APP页面失败");
				} finally {
					if (htmlZipFile != null && htmlZipFile.exists()) {
						htmlZipFile.delete();
					}
				}
			}
		}.start();
	}

	/**
	 * Copies each bundled asset under www/res/lib/video into the data folder's www copy and skips
	 * names that already exist there, so an existing copy is never refreshed. One exception stops
	 * the remaining copies.
	 */
	private void loadVideo() {
		InputStream in = null;
		OutputStream out = null;
		try {
			String[] list = context.getAssets().list("www/res/lib/video");
			String targetPath = externalFolderPath + File.separator + "www/res/lib/video";
			File targetFile = new File(targetPath);
			if (!targetFile.exists()) {
				targetFile.mkdirs();
			}
			for (String item : list) {
				File targetVideoFile = new File(targetFile.getCanonicalPath() + File.separator + item);
				if (!targetVideoFile.exists()) {
					String videoPath = "www/res/lib/video" + File.separator + item;
					in = context.getAssets().open(videoPath);
					out = new FileOutputStream(targetVideoFile);
					byte[] buff = new byte[1024];
					int i;

					while ((i = in.read(buff)) != -1) {
						out.write(buff, 0, i);
					}
					out.flush();
					in.close();
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Decodes a QR code image and returns its text, or null on any failure. An http or https URL
	 * is downloaded first and its local path is decoded; anything else goes to QRCodeUtil.decode
	 * as a local path. Offline, the download gives null and the call on it throws, which also ends
	 * in null.
	 */
	@JavascriptInterface
	public String checkQrcode(String url) {
		try {
			if (url != null && url.startsWith("http")) {
				File remoteFile = getFileSync(url);
				url = remoteFile.getCanonicalPath();
				if(url == null){
					return null;
				}
			}

			return QRCodeUtil.decode(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the future photo path at once, pic_<millis>.jpg under attach in the data folder, and
	 * opens the camera on the UI thread with request code 2000. The page then polls queryFile with
	 * this path.
	 */
	@JavascriptInterface
	public String tackPic() {
		String path = "";

		try {
			final File file = new File(externalFolderPath + "/attach/pic_" + System.currentTimeMillis() + ".jpg");
			path = file.getCanonicalPath();

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Without mounted external storage no camera is started, and the returned path
					// never receives a photo.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						return;
					}

					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Uri photoPath = Uri.fromFile(file);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
					context.startActivityForResult(intent, 2000);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Poll for the camera result stored under "2000": true returns the given path and false
	 * returns null. With no result yet it waits 100 ms and also returns null, so the page keeps
	 * polling.
	 */
	@JavascriptInterface
	public String queryFile(String fileURI) {
		try {
			Boolean data = (Boolean) context.getData("2000");
			if (data != null && data) {
				return fileURI;
			} else if (data != null) {
				return null;
			} else {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Poll for the gallery pick stored under "3000": once the chosen file exists its path is
	 * returned; until then it waits 100 ms and returns null.
	 */
	@JavascriptInterface
	public String getPicPhoto() {
		try {
			File photo = (File) context.getData("3000");
			if (photo != null && photo.exists()) {
				return photo.getCanonicalPath();
			} else {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the system image picker with request code 3000; the chosen file reaches the page
	 * through getPicPhoto.
	 */
	@JavascriptInterface
	public void openGallery() {
		try {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					context.startActivityForResult(intent, 3000);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking multipart upload in the form field named file, after ImageUtil.compress has run on
	 * the path; returns the server's body text, or null on failure.
	 */
	@JavascriptInterface
	public String netUpload(String filePath) {
		try {
			File file = new File(filePath);
			ImageUtil.compress(filePath);
			RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
			Request request = new Request.Builder().url("http://server.example:80/application/new/file/add").post(requestBody).build();
			Response response = new OkHttpClient().newCall(request).execute();
			return response.body().string();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reloads only these two tables through loadServerTable, so progress is again read with
	 * getTableLoadPercent.
	 */
	@JavascriptInterface
	public void updateCollectData() {
		loadServerTable("lb_md_collect,lb_sys_upload");
	}

	/**
	 * Shares a web link. On the UI thread it checks that WeChat is available and builds the
	 * message with the bundled share_icon scaled to a 100x100 thumbnail; the byte conversion and
	 * the send run on another thread. wxSceneSession 0 sends to a chat, and any other value to the
	 * timeline.
	 */
	@JavascriptInterface
	public void shareUrlToWx(final String url, final String title, final String desc, final String shareIconURL, final int wxSceneSession) {
		try {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 初始化微信插件
					if (!initWxAndCheck()) {
						return;
					}

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					final WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = desc;
					Bitmap thuBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
					final Bitmap thumbBmp = Bitmap.createScaledBitmap(thuBmp, 100, 100, true);
					// The source bitmap is recycled once the scaled copy exists; only the scaled
					// copy is passed on.
					thuBmp.recycle();
					new Thread(new Runnable() {
						@Override
						public void run() {
							msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
							final SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage"); // transaction字
							// 段用于唯一标识一个请求
							req.message = msg;
							if (wxSceneSession == 0) {
								req.scene = SendMessageToWX.Req.WXSceneSession;
							} else {
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
							}
							wxapi.sendReq(req);
						}
					}).start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化微信插件并且判断是否安装微信和微信应用是否支持微信api
	 */
	public boolean initWxAndCheck() {
		// When WeChat isn't installed this returns false without a toast; the toast for that case
		// is only in isWXAppSupportAPI, which runs after this check.
		if (!isWeiXinAppInstall()) {
			return false;
		}

		if (!isWXAppSupportAPI()) {
			return false;
		}
		return true;
	}

	/**
	 * E.g. "webpage" followed by the current milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Creates the API object with the fixed app id on first use, then asks whether WeChat is
	 * installed.
	 */
	public boolean isWeiXinAppInstall() {
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		}
		if (wxapi.isWXAppInstalled()) {
			return true;
		}
		return false;
	}

	public boolean isWXAppSupportAPI() {
		if (isWeiXinAppInstall()) {
			// getWXAppSupportAPI returns an int, which is promoted to float for this comparison.
			if (wxapi.getWXAppSupportAPI() >= 4.2F) {
				return true;
			} else {
				TipUtil.lightMessage(context, "微信版本过低, 分享功能将不可用");
				return false;
			}
		} else {
			TipUtil.lightMessage(context, "未安装微信，分享功能将不可用");
			return false;
		}
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// E.g. it's becomes it''s, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// renders a value as an SQL string literal, or null when there is no value
	private static String quoteSql(String value) {
		// E.g. a'b becomes 'a''b', and null becomes the bare word null, so a missing value is
		// written as SQL NULL.
		return value == null ? "null" : "'" + escapeSql(value) + "'";
	}

}
