/*
 * The users' recipe photos, for the backend replacement. userrecipeimage2.php keeps a photo sent from a
 * recipe (id, imageurl, username, usermail, userphoto) with imagestatus "0": the app tells the user it
 * shows after review. imagereview.php?id= (the moderators' page; the app never calls it) sets
 * imagestatus "1". showimagesbyid.php?id= lists a recipe's reviewed photos (username, imageurl);
 * recipeimages.php?usermail= lists all of that user's photos (id, recipeid, imageurl, imagestatus);
 * both newest first, paged as the app asks: the first page without a page number, then page=1, 2, ...
 * imagedelete.php?usermail=&id= removes one of that user's photos. Starts from data.json's "photos".
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PhotosApi implements RecipeServer.Api {
    /** Photos per page. */
    static final int PAGE_SIZE = 6;

    /** Every photo, newest first, with all the fields that were sent and its imagestatus. */
    final List<JSONObject> photos = new ArrayList<>();
    private int lastId;

    PhotosApi(RecipeServer server) throws JSONException {
        JSONArray seed = server.data.optJSONArray("photos");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject p = seed.getJSONObject(i);
            photos.add(p);
            lastId = Math.max(lastId, Integer.parseInt(p.getString("id")));
        }
    }

    @Override
    public synchronized String answer(String endpoint, Map<String, String> params) throws JSONException {
        String usermail = params.getOrDefault("usermail", "");
        List<JSONObject> shown = new ArrayList<>();
        switch (endpoint) {
            case "userrecipeimage2.php": {
                JSONObject p = new JSONObject();
                p.put("id", String.valueOf(++lastId));
                p.put("recipeid", params.getOrDefault("id", ""));
                p.put("imageurl", params.getOrDefault("imageurl", ""));
                p.put("username", params.getOrDefault("username", ""));
                p.put("usermail", usermail);
                p.put("userphoto", params.getOrDefault("userphoto", ""));
                p.put("imagestatus", "0");
                photos.add(0, p);
                return p.getString("id");
            }
            case "imagereview.php": {
                JSONObject p = find(params.getOrDefault("id", ""), null);
                if (p == null) return "0";
                p.put("imagestatus", "1");
                return "1";
            }
            case "imagedelete.php": {
                JSONObject p = find(params.getOrDefault("id", ""), usermail);
                if (p == null) return "0";
                photos.remove(p);
                return "1";
            }
            case "showimagesbyid.php":
                for (JSONObject p : photos)
                    if (p.getString("recipeid").equals(params.getOrDefault("id", "")) && p.getString("imagestatus").equals("1"))
                        shown.add(fields(p, "username", "imageurl"));
                return RecipeServer.list(page(shown, params.get("page")));
            case "recipeimages.php":
                for (JSONObject p : photos)
                    if (p.getString("usermail").equalsIgnoreCase(usermail))
                        shown.add(fields(p, "id", "recipeid", "imageurl", "imagestatus"));
                return RecipeServer.list(page(shown, params.get("page")));
            default:
                return null;
        }
    }

    /** The photo of that id, of that user unless usermail is null. */
    private JSONObject find(String id, String usermail) throws JSONException {
        for (JSONObject p : photos)
            if (p.getString("id").equals(id) && (usermail == null || p.getString("usermail").equalsIgnoreCase(usermail)))
                return p;
        return null;
    }

    private static JSONObject fields(JSONObject p, String... names) throws JSONException {
        JSONObject o = new JSONObject();
        for (String n : names) o.put(n, p.getString(n));
        return o;
    }

    /** The app asks for the first page without a page number and then for page=1, 2, ... */
    private static List<JSONObject> page(List<JSONObject> all, String page) {
        int index = page == null || page.isEmpty() ? 0 : Integer.parseInt(page);
        return RecipeServer.page(all, String.valueOf(index + 1), PAGE_SIZE);
    }
}
