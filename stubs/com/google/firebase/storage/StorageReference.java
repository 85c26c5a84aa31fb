/*
 * Stand-in for Firebase Storage's StorageReference: a path in the bucket. putBytes posts the bytes to
 * the backend replacement's ~storage/upload.php; getDownloadUrl asks it for the URL it serves them at.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class StorageReference {
    private static final String STORAGE = "http://203.0.113.10/~storage/";
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // The real StorageReference.child strips leading, trailing and doubled slashes from the
        // path; this stub joins the strings as given, so child("a/") then child("b") gives "a//b".
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putBytes(final byte[] bytes) {
        return new UploadTask(new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() throws Exception {
                request("upload.php", "data=" + URLEncoder.encode(Base64.encodeToString(bytes, Base64.NO_WRAP), "UTF-8"));
                return new UploadTask.TaskSnapshot();
            }
        });
    }

    public Task<Uri> getDownloadUrl() {
        return new Task<>(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                return Uri.parse(request("downloadurl.php", null));
            }
        });
    }

    /** One request about this path; a form body makes it a POST. Fails unless the server answers 200. */
    private String request(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(STORAGE + endpoint + "?name=" + URLEncoder.encode(path, "UTF-8")).openConnection();
        try {
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
