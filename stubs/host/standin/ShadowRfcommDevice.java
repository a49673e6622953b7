// Host stand-in: on a device each createRfcommSocketToServiceRecord call gives a new socket, while
// Robolectric's own Bluetooth device shadow hands out one socket per device, which stays closed once
// closed. This shadow gives a new socket each call and keeps them, so that what the app sent to the
// device can be read back (Devices.received).
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {
    private final List<BluetoothSocket> sockets = new ArrayList<>();

    @Implementation
    @Override
    protected synchronized BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        sockets.add(socket);
        return socket;
    }

    /** Whether a socket that holds bytes not yet read by received() is still connected. */
    synchronized boolean connectedWithUnread() throws IOException {
        for (BluetoothSocket socket : sockets) {
            if (socket.isConnected() && Shadow.<ShadowBluetoothSocket>extract(socket).getOutputStreamSink().available() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The bytes written to this device's sockets since the last call. */
    synchronized byte[] received() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (BluetoothSocket socket : sockets) {
            InputStream sink = Shadow.<ShadowBluetoothSocket>extract(socket).getOutputStreamSink();
            byte[] part = new byte[sink.available()];
            bytes.write(part, 0, sink.read(part));
        }
        return bytes.toByteArray();
    }
}
