/*
 * Runs NetUtil.uploadTeeIdInfo against a RegisterServer on a free loopback port, which it points
 * NetUtil at by setting tee.register.url, then checks parseRegisterResult on the answers it gets
 * back and on hand-made JSON.
 */
package com.almetix.tee.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.almetix.tee.TeeManager;
import com.almetix.tee.stub.RegisterServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration as a caller runs it, against the registration server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    /**
     * Records whichever callback runs; the other field stays null, so the asserts can tell success
     * from failure.
     */
    private static class Answer implements NetCallBack {
        String json;
        Integer failure;

        @Override
        public void onSuccess(String json) {
            this.json = json;
        }

        @Override
        public void onFailed(int code) {
            failure = code;
        }
    }

    /**
     * The answer is returned at once, so this relies on the callback having run before
     * uploadTeeIdInfo returns.
     */
    private static Answer upload(String info) {
        Answer answer = new Answer();
        NetUtil.uploadTeeIdInfo(info, answer);
        return answer;
    }

    @Test
    public void registersTheTeeIdAndFailsWhenTheServerIsGone() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        HttpServer server = RegisterServer.start(0);
        System.setProperty("tee.register.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/tee/api/register");
        TeeManager tee = TeeManager.getInstance();
        try {
            Answer registered = upload("5EE1D");
            assertNull(registered.failure);
            assertNotNull(tee.parseRegisterResult(registered.json));

            // Empty info still gets a JSON answer, but one that parses to null.
            Answer empty = upload("");
            assertNotNull(empty.json);
            assertNull(tee.parseRegisterResult(empty.json));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the same upload fails with NET_FAIL and gives no JSON.
        Answer unreachable = upload("5EE1D");
        assertNull(unreachable.json);
        assertEquals(NetConstants.NET_FAIL, (int) unreachable.failure);
    }

    @Test
    public void parseRegisterResultGivesDataOnlyForCodeZero() {
        TeeManager tee = TeeManager.getInstance();
        assertEquals("sig", tee.parseRegisterResult("{\"code\":\"0\",\"data\":\"sig\"}"));
        assertEquals("sig", tee.parseRegisterResult("{\"code\":0,\"data\":\"sig\"}"));
        assertNull(tee.parseRegisterResult("{\"code\":\"1\",\"data\":\"sig\"}"));
        assertNull(tee.parseRegisterResult("{\"code\":\"0\"}"));
        assertNull(tee.parseRegisterResult("not json"));
    }
}
