/*
 * Recipe details for the backend replacement: searchdetails2.php (by id, the detail screen opened from
 * a card), deeplink.php (by id, a /recipe/<id> link) and todayspecial.php (one recipe a day) answer the
 * recipe with the app's field names; favoriteadd.php / favoriteminus.php count a recipe's favourites
 * (its "favcount", seen by every endpoint); reportbug.php keeps the reported problems.
 * The detail screens read every element of "data" and drop the first
 * five characters of ingradiants and description, which the server starts with "<br> ". They count
 * the ingredients of an English recipe with nutrition facts as the "<br>" parts less two, so such a
 * list also ends with "<br> ".
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DetailsApi implements RecipeServer.Api {

    private static final String[] FIELDS = {"name", "imageurl", "description", "ingradiants", "tduration",
            "servings", "calories", "nutritionalfacts", "ln", "categories", "auther"};

    private final RecipeServer server;
    /** The problems reported, each with the recipe id and the message. */
    final List<JSONObject> bugReports = new ArrayList<>();
    /** The favourites added, each with the device (userid) and the recipe id. */
    final List<JSONObject> favouritesAdded = new ArrayList<>();

    DetailsApi(RecipeServer server) {
        this.server = server;
    }

    @Override
    public synchronized String answer(String endpoint, Map<String, String> params) throws JSONException {
        switch (endpoint) {
            case "searchdetails2.php":
                return details(server.recipe(params.getOrDefault("id", "")), false);
            case "deeplink.php":
                return details(server.recipe(params.getOrDefault("id", "")), true);
            case "todayspecial.php": {
                List<JSONObject> all = server.recipes();
                return details(all.get(LocalDate.now().getDayOfYear() % all.size()), true);
            }
            case "favoriteadd.php": {
                JSONObject r = server.recipe(params.getOrDefault("recipeid", ""));
                if (r == null) return "0";
                JSONObject added = new JSONObject();
                added.put("userid", params.getOrDefault("userid", ""));
                added.put("recipeid", r.getString("id"));
                favouritesAdded.add(added);
                r.put("favcount", String.valueOf(Integer.parseInt(r.optString("favcount", "0")) + 1));
                return r.getString("favcount");
            }
            case "favoriteminus.php": {
                JSONObject r = server.recipe(params.getOrDefault("recipeid", ""));
                if (r == null) return "0";
                r.put("favcount", String.valueOf(Math.max(0, Integer.parseInt(r.optString("favcount", "0")) - 1)));
                return r.getString("favcount");
            }
            case "reportbug.php": {
                JSONObject report = new JSONObject();
                report.put("id", params.getOrDefault("id", ""));
                report.put("msg", params.getOrDefault("msg", ""));
                bugReports.add(report);
                return "1";
            }
            default:
                return null;
        }
    }

    /** {"data":[recipe]} with the fields the detail screens read, or an empty list for an unknown id. */
    private static String details(JSONObject r, boolean withId) throws JSONException {
        JSONArray data = new JSONArray();
        if (r != null) {
            JSONObject o = new JSONObject();
            if (withId) o.put("id", r.getString("id"));
            for (String f : FIELDS) o.put(f, r.optString(f, ""));
            String ingredients = "<br> " + r.optString("ingradiants").replace("<br>", "<br> ");
            if (o.getString("ln").equals("en") && !o.getString("calories").equals("-")) ingredients += "<br> ";
            o.put("ingradiants", ingredients);
            o.put("description", "<br> " + r.optString("description"));
            data.put(o);
        }
        return new JSONObject().put("data", data).toString();
    }
}
