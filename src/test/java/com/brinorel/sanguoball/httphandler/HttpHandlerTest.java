/*
 * Runs HttpHandler against Backend. One GET and one POST have their JSON answers reach succes, and
 * a GET to an unknown path reaches fail with a null object. The second test checks MD5 hashing and
 * cacheOut answering from a file written beforehand. The record callback appends one string per
 * answer, so a test can wait on the list's size and compare order.
 */
package com.brinorel.sanguoball.httphandler;

import static com.brinorel.sanguoball.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import com.brinorel.sanguoball.AppTestSupport;
import com.brinorel.sanguoball.utils.Q;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpHandler's requests, MD5 and cache. */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {
    private final HttpHandler http = new HttpHandler(RuntimeEnvironment.getApplication());
    private final List<String> answers = new ArrayList<>();
    /**
     * "fail:" + obj gives "fail:null" when the object is null, as string concatenation prints
     * null.
     */
    private final HttpHandler.aCallback record = new HttpHandler.aCallback() {
        @Override
        public void succes(JSONObject obj) {
            answers.add(obj.optString("respCode"));
        }

        @Override
        public void fail(JSONObject obj) {
            answers.add("fail:" + obj);
        }
    };

    @Before
    public void setUp() throws Exception {
        AppTestSupport.coldStart();
    }

    @Test
    public void getAndPostDeliverJsonAndAnythingElseFails() throws Exception {
        http.doGET("http://api.example:8001/account/verify", new String[]{"userName"}, new Object[]{"13900000051"}, record);
        // Answers come on the main looper, so each request waits for its entry before the next is
        // sent, which fixes the recorded order.
        idleUntil(() -> answers.size() == 1);
        http.doPOST("http://api.example:8001/account/authcode/send", new JSONObject().put("mobile", "1"), record);
        idleUntil(() -> answers.size() == 2);
        http.doGET("http://api.example:8001/nothing/here", null, null, record);
        idleUntil(() -> answers.size() == 3);
        // A JSON answer with respCode 400 still goes to succes; the unserved path goes to fail
        // with a null object.
        assertEquals(List.of("200", "400", "fail:null"), answers);
    }

    @Test
    public void md5AndCachedAnswer() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", HttpHandler.encryptToMD5("123456"));

        String url = "http://api.example:8001/account/verify";
        Object[] values = {"13900000052"};
        // Creates the parent folder and http.path before the cache file is written into it.
        Q.makeDir("/zuiqiumiaj");
        Q.makeDir(http.path);
        // The file is named by urlFileName from the same URL and values that cacheOut looks up.
        Q.writeFileSdcard(http.path + http.urlFileName(url, values), "{\"respCode\":\"200\"}");
        http.cacheOut(url, values, record);
        // No idling happens before this check, so cacheOut must call back before it returns.
        assertEquals(List.of("200"), answers);
    }
}
