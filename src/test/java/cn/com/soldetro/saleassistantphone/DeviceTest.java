/*
 * Robolectric tests of the bridge's device features, using fake devices and a fake server from
 * standin. They cover Bluetooth printing to a paired printer and QR decoding from a local image or
 * a downloaded server file. They also cover camera and gallery requests answered through activity
 * results, WeChat sharing that starts only when WeChat is installed, and opening an update link.
 * TestApp.start launches MainActivity, and TestApp.bridge returns its AndroidSwap.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.Devices;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void printerGetsTheTextInGbkOncePaired() throws Exception {
        AndroidSwap swap = TestApp.bridge(TestApp.start());
        // With no device paired, hasBluetooth becomes false and printing only shows the toast
        // asking for a printer.
        assertTrue(TestApp.await(() -> !swap.hasBluetooth()));
        swap.printer("无打印机");
        assertEquals("请连接蓝牙打印机", ShadowToast.getTextOfLatestToast());

        BluetoothDevice printer = Devices.pair("Gprinter GP-2120");
        // Printing is tried only after hasBluetooth reports the newly paired device.
        assertTrue(TestApp.await(swap::hasBluetooth));
        String text = "销售单 合计380元\n";
        swap.printer(text);
        // After the job the connection is closed, and the received bytes decode as GBK to exactly
        // the text sent, Chinese characters and newline included.
        assertFalse(Devices.leftConnected(printer));
        assertEquals(text, new String(Devices.received(printer), "GBK"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeIsReadFromAFileOrFromTheServer() throws Exception {
        AndroidSwap swap = TestApp.bridge(TestApp.start());
        // A 240×240 QR matrix is drawn pixel by pixel and saved as PNG, so checkQrcode has to
        // decode a real image; NATIVE graphics mode makes Bitmap pixels and compression real.
        BitMatrix matrix = new QRCodeWriter().encode("http://server.example:80/p/1", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap code = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A local path is decoded directly.
        assertEquals("http://server.example:80/p/1", swap.checkQrcode(image.getPath()));

        Server server = TestApp.serve();
        try {
            // Copying the image to the server as file 5 makes the http form fetch it first and
            // then decode it. For id 1 the answer must be null.
            Files.copy(image.toPath(), new File(server.data, "files/5").toPath());
            assertEquals("http://server.example:80/p/1", swap.checkQrcode("http://server.example:80/application/new/file/get?id=5"));
            assertNull(swap.checkQrcode("http://server.example:80/application/new/file/get?id=1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cameraAndGalleryAnswerThroughActivityResults() throws Exception {
        MainActivity activity = TestApp.start();
        AndroidSwap swap = TestApp.bridge(activity);
        ShadowActivity shadow = shadowOf(activity);
        // Starting the activity already issues a request with code 1001; reading it here makes the
        // camera request the next one.
        assertEquals(1001, shadow.getNextStartedActivityForResult().requestCode);

        String path = swap.tackPic();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2000, camera.requestCode);
        // The camera is told to write to the returned path, given as a file Uri in EXTRA_OUTPUT.
        assertEquals(Uri.fromFile(new File(path)), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // queryFile gives null until the camera result arrives, then the path once, then null
        // again, so each photo is reported a single time.
        assertNull(swap.queryFile(path));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(path, swap.queryFile(path));
        assertNull(swap.queryFile(path));

        String second = swap.tackPic();
        // A cancelled capture never reports its path.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(swap.queryFile(second));

        swap.openGallery();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(3000, gallery.requestCode);
        // The gallery answers with a content Uri for the same file; getPicPhoto returns its
        // canonical path once and null after that.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Devices.galleryUri(path)));
        assertEquals(new File(path).getCanonicalPath(), swap.getPicPhoto());
        assertNull(swap.getPicPhoto());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageIsSharedToWeChatOnlyWhenInstalled() throws Exception {
        MainActivity activity = TestApp.start();
        AndroidSwap swap = TestApp.bridge(activity);
        ShadowApplication app = shadowOf(activity.getApplication());
        // Clearing earlier starts means the next assertion sees only what sharing launched.
        app.clearNextStartedActivities();
        swap.shareUrlToWx("http://server.example:80/share/1", "新品", "净味乳胶漆", "", 0);
        // The short sleep gives any asynchronous share time to happen before the test checks that
        // nothing started without WeChat.
        Thread.sleep(300);
        assertNull(app.getNextStartedActivity());

        Devices.installWeChat(activity);
        swap.shareUrlToWx("http://server.example:80/share/1", "新品", "净味乳胶漆", "", 0);
        Intent sent = TestApp.await(app::getNextStartedActivity);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("http://server.example:80/share/1", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("新品", sent.getStringExtra("_wxobject_title"));
        assertEquals("净味乳胶漆", sent.getStringExtra("_wxobject_description"));
        assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(100, bitmap.getWidth());
        // The thumbnail arrives as a 100-pixel-wide PNG with the expected colour at its centre,
        // even though the fourth argument was empty.
        assertEquals(0xFF2E7D32, bitmap.getPixel(50, 50));

        swap.shareUrlToWx("http://server.example:80/share/2", "案例", "", "", 3);
        // An argument of 3 arrives as scene 1 while 0 stays 0, so the scene argument is not passed
        // through unchanged.
        assertEquals(1, TestApp.await(app::getNextStartedActivity).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void newVersionIsOpenedForDownload() {
        MainActivity activity = TestApp.start();
        // The update link is handed to an ACTION_VIEW intent carrying the apk url as its data.
        TestApp.bridge(activity).downloadNewVersionApp("http://server.example:80/app/v2.apk");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://server.example:80/app/v2.apk", view.getDataString());
    }
}
