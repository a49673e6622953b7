package cn.com.soldetro.saleassistantphone;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;

import org.junit.After;
import org.junit.Before;

import standin.Server;

/** Starts the server stand-in and the app before each test, and stops the server after it. */
abstract class ServerTestBase {
    Server server;
    AndroidSwap swap;

    @Before
    public void startServerAndApp() throws Exception {
        server = TestApp.serve();
        swap = TestApp.bridge(TestApp.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
