/*
 * Part of the backend replacement: the recipes users write themselves. addrecipe.php keeps a new one
 * for the user (the "email" parameter), updaterecipe.php and deleterecipe.php change or remove one of
 * that user's own, myrecipes.php lists a user's recipes (newest first, paged) and myrecipedetail.php
 * answers one recipe by id. Starts from data.json's "myrecipes".
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MyRecipesApi implements RecipeServer.Api {

    static final int PAGE_SIZE = 10;
    /** What the app shows for a recipe stored without a picture. */
    static final String NO_IMAGE = "http://media-host.example/app/noimage.jpg";

    /** Each user's recipes by e-mail address, newest first, with the fields the detail screens read. */
    final Map<String, List<JSONObject>> recipes = new HashMap<>();
    private int lastId = 5000;

    MyRecipesApi(RecipeServer server) throws JSONException {
        JSONArray seed = server.data.optJSONArray("myrecipes");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject r = seed.getJSONObject(i);
            recipes.computeIfAbsent(r.getString("email"), k -> new ArrayList<>()).add(r);
            lastId = Math.max(lastId, Integer.parseInt(r.getString("id")));
        }
    }

    @Override
    public synchronized String answer(String endpoint, Map<String, String> params) throws Exception {
        String email = params.getOrDefault("email", "");
        switch (endpoint) {
            case "addrecipe.php": {
                JSONObject r = new JSONObject();
                r.put("email", email);
                r.put("id", String.valueOf(++lastId));
                r.put("username", params.getOrDefault("displayname", ""));
                r.put("userphoto", params.getOrDefault("photourl", ""));
                r.put("ln", params.getOrDefault("lang", ""));
                fill(r, params);
                recipes.computeIfAbsent(email, k -> new ArrayList<>()).add(0, r);
                return r.getString("id");
            }
            case "updaterecipe.php": {
                JSONObject r = own(email, params.get("id"));
                if (r == null) return "0";
                fill(r, params);
                return r.getString("id");
            }
            case "deleterecipe.php": {
                JSONObject r = own(email, params.get("id"));
                if (r == null) return "0";
                recipes.get(email).remove(r);
                return r.getString("id");
            }
            case "myrecipes.php": {
                List<JSONObject> cards = new ArrayList<>();
                for (JSONObject r : RecipeServer.page(recipes.getOrDefault(email, new ArrayList<>()), params.get("page"), PAGE_SIZE)) {
                    JSONObject card = new JSONObject();
                    card.put("id", r.getString("id"));
                    card.put("qsource", r.getString("name"));
                    card.put("source", r.getString("imageurl"));
                    cards.add(card);
                }
                return RecipeServer.list(cards);
            }
            case "myrecipedetail.php": {
                JSONArray found = new JSONArray();
                for (List<JSONObject> mine : recipes.values())
                    for (JSONObject r : mine)
                        if (r.getString("id").equals(params.get("id"))) found.put(r);
                return new JSONObject().put("data", found).toString();
            }
            default:
                return null;
        }
    }

    /** The recipe of that user with that id, or null. */
    private JSONObject own(String email, String id) throws Exception {
        for (JSONObject r : recipes.getOrDefault(email, new ArrayList<>()))
            if (r.getString("id").equals(id)) return r;
        return null;
    }

    /** Takes the fields the add and update forms send, under the names the detail screens read. */
    private static void fill(JSONObject r, Map<String, String> params) throws Exception {
        String image = params.getOrDefault("imageurl", "");
        r.put("name", params.getOrDefault("recipename", ""));
        r.put("imageurl", image.isEmpty() ? NO_IMAGE : image);
        r.put("servings", params.getOrDefault("servings", ""));
        r.put("tduration", params.getOrDefault("duration", ""));
        r.put("ingradiants", params.getOrDefault("ingredients", ""));
        r.put("description", params.getOrDefault("directions", ""));
        r.put("categories", params.getOrDefault("categories", ""));
        String calories = params.getOrDefault("calories", "");
        r.put("calories", calories.isEmpty() ? "-" : calories);
        r.put("nutritionalfacts", params.getOrDefault("nutritionalfacts", ""));
    }
}
