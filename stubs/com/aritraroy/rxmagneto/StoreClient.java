// Stand-in helper (shared by the RxMagneto and UpdateChecker stand-ins) for the store, which is not
// served: asks the store stand-in at system property "store.url" for a package's latest version.
package com.aritraroy.rxmagneto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StoreClient {
    public static final String VARIES = "Varies with device";

    private StoreClient() {}

    /** The store's answer: its HTTP code and, on 200, the trimmed version text. */
    public static final class Answer {
        public final int code;
        public final String version;

        Answer(int code, String version) {
            this.code = code;
            this.version = version;
        }
    }

    /** Throws IOException when the store cannot be reached. */
    public static Answer ask(String packageName) throws IOException {
        String base = System.getProperty("store.url", "http://127.0.0.1:8089/store/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "version/" + packageName).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        try {
            int code = c.getResponseCode();
            if (code != 200) {
                return new Answer(code, null);
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return new Answer(code, new String(out.toByteArray(), "UTF-8").trim());
            }
        } finally {
            c.disconnect();
        }
    }

    /** True when the store version is newer than the installed one; never for "Varies with device". */
    public static boolean isNewer(String storeVersion, String installedVersion) {
        return !VARIES.equalsIgnoreCase(storeVersion) && compare(storeVersion, installedVersion) > 0;
    }

    /** Dotted segments, numeric ones compared as numbers (1.10 > 1.9, 2.0 == 2.0.0), others as text. */
    static int compare(String a, String b) {
        String[] x = (a == null ? "" : a.trim()).split("\\.");
        String[] y = (b == null ? "" : b.trim()).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length && !x[i].isEmpty() ? x[i] : "0";
            String q = i < y.length && !y[i].isEmpty() ? y[i] : "0";
            int r;
            if (p.matches("\\d+") && q.matches("\\d+")) {
                r = new java.math.BigInteger(p).compareTo(new java.math.BigInteger(q));
            } else {
                r = p.compareTo(q);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }
}
