// Stand-in for an update-check library (renamed a.a.a.*, not served): the source that fetches the
// update information from a url over HTTP.
package a.a.a.f.a;

import a.a.a.b_2;
import a.a.a.d_2;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 implements b_2 {

    private final String url;

    public a_2(String url) {
        this.url = url;
    }

    @Override
    public d_2 a() {
        return new d_2() {
            private HttpURLConnection connection;

            @Override
            public void d() throws a.a.a.c.c {
                int status;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    status = connection.getResponseCode();
                } catch (IOException e) {
                    throw new a.a.a.c.c(-1, e.toString());
                }
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new a.a.a.c.c(status, "HTTP " + status + " for " + url);
                }
            }

            @Override
            public String c() throws IOException, InterruptedException {
                InputStream in = connection.getInputStream();
                try {
                    return IOUtils.toString(in, "UTF-8");
                } finally {
                    in.close();
                }
            }

            @Override
            public void b() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
