package com.brinorel.sanguoball.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GeneralUtil, TimeUtil and Q as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void generalUtilParsesQueriesAndCookiesAndPrintsItsSample() {
        Map<String, String> query = GeneralUtil.parseQueryStringParameters("title=a=b&flag&content=c");
        assertEquals("a=b", query.get("title"));
        assertEquals("", query.get("flag"));
        assertEquals("c", query.get("content"));
        assertEquals("42", GeneralUtil.parseStringParameters("returnToIndex=0; userId=42", "; ", "=").get("userId"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GeneralUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("type=aaa&id=10=targetUrl=http://a.app.qq.com/o/simple.jsp?pkgname=com.brinorel.sanguoball"
                + "&targetUrl=null&content=aaabbb", printed.toString().trim());
    }

    private static long startOfToday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Test
    public void timeUtilTellsTodayYesterdayAndOlderByWholeDays() {
        long now = System.currentTimeMillis();
        assertEquals("1 分钟前", TimeUtil.getChatTime(now / 1000));
        assertEquals("1 分钟前", TimeUtil.getReplayTime(now));

        long lastNight = startOfToday() - 60 * 1000;
        assertEquals("昨天晚上 23:59", TimeUtil.getChatTime(lastNight));
        assertEquals("1天前 ", TimeUtil.getReplayTime(lastNight));
        assertEquals("2天前 ", TimeUtil.getReplayTime(lastNight - 24 * 3600 * 1000L));

        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        assertEquals(TimeUtil.getTime(monthAgo.getTimeInMillis()), TimeUtil.getChatTime(monthAgo.getTimeInMillis()));
        assertEquals(TimeUtil.getTime2(monthAgo.getTimeInMillis()), TimeUtil.getReplayTime(monthAgo.getTimeInMillis()));

        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), TimeUtil.getAge("19900512"));
        assertEquals("未知年龄", TimeUtil.getAge("1990"));
    }

    @Test
    public void qWritesReadsAndCleansFilesUnderExternalStorage() {
        Q.makeDir("/qdir");
        Q.writeFileSdcard("/qdir/a.txt", "第一行\n第二行");
        assertEquals("第一行\n第二行", Q.readFileSdcard("/qdir/a.txt"));
        assertEquals("第一行第二行", Q.getString("/qdir/a.txt"));
        Q.put("/qdir/a.txt", "new");
        assertEquals("new", Q.getString("/qdir/a.txt"));
        assertEquals("", Q.readFileSdcard("/qdir/missing.txt"));
        assertNull(Q.getString("/qdir/missing.txt"));

        File dir = new File(Environment.getExternalStorageDirectory(), "qdir");
        Q.makeDir("/qdir/sub");
        Q.writeFileSdcard("/qdir/sub/b.txt", "b");
        Q.cleanCustomCache(dir.getPath());
        assertFalse(new File(dir, "a.txt").exists());
        assertTrue(new File(dir, "sub/b.txt").exists());
    }
}
