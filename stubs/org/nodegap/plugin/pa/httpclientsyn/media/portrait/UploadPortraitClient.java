/*
 * Replacement for the outside framework's portrait upload, which can't be had here: sends the image's
 * bytes with the userId to the address in one blocking POST and returns the server's respCode,
 * or "" when no answer came.
 */
package org.nodegap.plugin.pa.httpclientsyn.media.portrait;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadPortraitClient {

    public String uploadPortrait(String url, String userId, byte[] image) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?userId="
                    + URLEncoder.encode(userId, "UTF-8")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/jpeg");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(image);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(answer);
            }
            return new JSONObject(answer.toString("UTF-8")).getString("respCode");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
