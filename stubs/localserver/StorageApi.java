/*
 * Storage for the Firebase Storage stand-in, for the backend replacement: upload.php keeps the bytes
 * posted (base64 in the form field "data") under the path "name" and answers their download URL;
 * downloadurl.php answers that URL for a stored path. The server serves the stored bytes there.
 */
package localserver;

import java.util.Base64;
import java.util.Map;

class StorageApi implements RecipeServer.Api {
    private final RecipeServer server;

    StorageApi(RecipeServer server) {
        this.server = server;
    }

    @Override
    public String answer(String endpoint, Map<String, String> params) {
        String name = params.getOrDefault("name", "");
        String file = name.substring(name.lastIndexOf('/') + 1);
        if (endpoint.equals("upload.php")) {
            server.stored.put(file, Base64.getDecoder().decode(params.getOrDefault("data", "")));
        } else if (!endpoint.equals("downloadurl.php") || !server.stored.containsKey(file)) {
            return null;
        }
        // Unlike Firebase Storage download URLs, this carries no access token.
        return "http://203.0.113.10/~storage/" + name;
    }
}
