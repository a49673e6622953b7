// Host stand-ins for what the app reaches outside itself on a phone: a paired Bluetooth printer, an
// installed WeChat, and the gallery's content provider. Robolectric plays each part; these helpers
// set it up for the start command and the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

public final class Devices {
    private static final String GALLERY = "standin.gallery";

    private Devices() {
    }

    /** Turns Bluetooth on and pairs a device of that name. */
    public static BluetoothDevice pair(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", bonded.size()));
        shadowOf(device).setName(name);
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(adapter).setEnabled(true);
        return device;
    }

    /** Whether the app left a socket connected after writing to the device. */
    public static boolean leftConnected(BluetoothDevice device) throws IOException {
        return Shadow.<ShadowRfcommDevice>extract(device).connectedWithUnread();
    }

    /** The bytes the device received since the last call. */
    public static byte[] received(BluetoothDevice device) throws IOException {
        return Shadow.<ShadowRfcommDevice>extract(device).received();
    }

    /** Installs a WeChat whose signature and SDK version the WeChat SDK accepts. */
    public static void installWeChat(Context context) throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] { new Signature((String) signature.get(null)) };
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The content Uri under which the gallery stand-in answers for that file. */
    public static Uri galleryUri(String path) {
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        return new Uri.Builder().scheme("content").authority(GALLERY).path(new File(path).getAbsolutePath()).build();
    }

    /** The gallery: each Uri names a file, its _data column gives the file's path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            cursor.addRow(new Object[] { uri.getPath() });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
