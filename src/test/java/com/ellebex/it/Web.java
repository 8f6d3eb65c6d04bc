package com.ellebex.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web console of the harness's server, driven over HTTP as a browser without script would. */
public final class Web {

    private static String sBase;

    private Web() {
    }

    /** Starts the server and logs in as admin (the session cookie is kept for all later requests). */
    public static void login() throws IOException {
        login(Layout.SERVER);
    }

    /** Starts the server and logs in as admin to the web UI of home, on the port of its tomcat/conf/server.xml. */
    public static synchronized void login(File home) throws IOException {
        Layout.startServer();
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        String port = find(new String(Files.readAllBytes(new File(home,
            "tomcat/conf/server.xml").toPath()), StandardCharsets.UTF_8), "address=\"127.0.0.1\" port=\"(\\d+)\"");
        Layout.awaitListening(Integer.parseInt(port));
        sBase = "http://127.0.0.1:" + port;
        assertTrue(http("/Login", "login=" + Layout.ADMIN + "&currentpassword1=" + Layout.ADMIN).contains("logged in as"));
    }

    /** Deletes one object through the delete pages (prepare, confirm, progress); returns the last page. */
    public static String delete(String type, String id) throws IOException {
        String page = http("/DeleteProgress?mode=delete&objectType=" + type + "&id=" + id, null);
        for (int i = 0; i < 60 && page.contains("action=\"/DeleteProgress\""); i++) {
            Layout.sleep(1000);
            page = post(page, "mainForm");
        }
        return page;
    }

    /** The ID of the named object in the page's links; null when none. */
    public static String id(String page, String name) {
        Matcher m = Pattern.compile("id=([^\"&]+)\">" + name + "<").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    /** Sends a form of the page with what a browser sends (hidden, text, checked, selected), changed by overrides. */
    public static String post(String page, String form, String... overrides) throws IOException {
        Matcher f = Pattern.compile("(?s)<form name=\"" + form + "\"[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>").matcher(page);
        assertTrue(page, f.find());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher e = Pattern.compile("(?s)<input([^>]*)>|<select[^>]*name=\"([^\"]*)\"[^>]*>(.*?)</select>").matcher(f.group(2));
        while (e.find()) {
            if (e.group(1) == null) {
                Matcher o = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(e.group(3));
                while (o.find()) {
                    if (o.group(2) != null || !fields.containsKey(e.group(2))) {
                        fields.put(e.group(2), o.group(1));
                    }
                }
            } else if (!e.group(1).matches("(?s).*type=\"?(checkbox|radio|button|submit).*") || e.group(1).contains(" checked")) {
                fields.put(attr(e.group(1), "name"), e.group(1).contains("value=") ? attr(e.group(1), "value") : "on");
            }
        }
        for (int i = 0; i < overrides.length; i += 2) {
            fields.put(overrides[i], overrides[i + 1]);
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> x : fields.entrySet()) {
            data.append(data.length() == 0 ? "" : "&").append(URLEncoder.encode(x.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(x.getValue().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&amp;", "&"), "UTF-8"));
        }
        return http(f.group(1), data.toString());
    }

    /** The first group of regex in text, which must match. */
    public static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Posts a multipart form to path: name/value pairs, a value "@content" being sent as an uploaded
     * file (its characters taken as bytes, ISO-8859-1).
     */
    public static String multipart(String path, String... fields) throws IOException {
        String b = "itBoundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            boolean file = fields[i + 1].startsWith("@");
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\""
                + (file ? "; filename=\"upload\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
            body.write(file ? fields[i + 1].substring(1).getBytes(StandardCharsets.ISO_8859_1)
                : fields[i + 1].getBytes(StandardCharsets.UTF_8));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(sBase + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        return answer(path, c);
    }

    /** GET (data null) or POST; redirects are followed; the answer must be 200. */
    public static String http(String path, String data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(sBase + path).openConnection();
        if (data != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
        }
        return answer(path, c);
    }

    private static String answer(String path, HttpURLConnection c) throws IOException {
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
