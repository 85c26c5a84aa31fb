/*
 * Part of the backend replacement: each user's favourite recipe ids, synced and restored by the
 * favourites screen.
 */
package localserver;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FavoritesApi implements RecipeServer.Api {

    private final RecipeServer server;
    /** The ids each user (the "email" parameter) last synced, as the app sent them. */
    final Map<String, String> favourites = new HashMap<>();

    FavoritesApi(RecipeServer server) {
        this.server = server;
    }

    @Override
    public synchronized String answer(String endpoint, Map<String, String> params) throws Exception {
        switch (endpoint) {
            case "favoritesync.php":
                favourites.put(params.get("email"), params.get("recipeids"));
                return "synced";
            case "favoriteload.php":
                return favourites.getOrDefault(params.get("email"), "");
            case "favoritedelete.php":
                favourites.remove(params.get("email"));
                return "deleted";
            case "favoritesbyid.php":
                JSONObject recipe = server.recipe(params.get("id"));
                List<JSONObject> found = recipe == null ? Collections.emptyList() : Collections.singletonList(recipe);
                return RecipeServer.list(found);
            default:
                return null;
        }
    }
}
