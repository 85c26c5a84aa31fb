/*
 * Part of the backend replacement: the recipe grids (by category, tag, season, today's notification,
 * recommendation, new arrivals, and by the ingredients the recipe finder sends) and the finder's
 * ingredient groups.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class GridApi implements RecipeServer.Api {

    /** Recipes on one page of a grid. */
    static final int PAGE = 3;
    /** How many recipes the new arrivals show (that screen has no paging). */
    static final int NEW_ARRIVALS = 6;

    private final RecipeServer server;

    GridApi(RecipeServer server) {
        this.server = server;
    }

    @Override
    public String answer(String endpoint, Map<String, String> params) throws Exception {
        switch (endpoint) {
            case "categorygrid.php": {
                // The app sends a hyphen as %27 (an apostrophe) and a space as %20.
                String category = params.getOrDefault("category", "").replace("'", "-");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject r : server.recipes())
                    if (r.getString("category").equalsIgnoreCase(category)
                            || category.equalsIgnoreCase(categoryName(r.getString("category"))))
                        found.add(r);
                found.sort(order(params.get("sort")));
                return grid(RecipeServer.page(found, params.get("page"), PAGE));
            }
            case "taggrid.php":
            case "seasonalgrid.php": {
                List<JSONObject> found = tagged(params.getOrDefault("category", "").replace("'", "-"));
                found.sort(order("0"));
                return grid(RecipeServer.page(found, params.get("page"), PAGE));
            }
            case "notification.php": {
                // Today's notification grid: the newest recipes.
                List<JSONObject> found = server.recipes();
                found.sort(order("0"));
                return grid(RecipeServer.page(found, params.get("page"), PAGE));
            }
            case "recommendgrid2.php": {
                // Recommended: the most favoured recipes first. This grid pages by "pageno".
                List<JSONObject> found = server.recipes();
                found.sort(order("1"));
                return grid(RecipeServer.page(found, params.get("pageno"), PAGE));
            }
            case "newarrivals2.php": {
                // catname is the app's own name, or a tag when the screen is opened for one.
                String catname = params.getOrDefault("catname", "");
                List<JSONObject> found = tagged(catname);
                if (found.isEmpty()) found = server.recipes();
                found.sort(order("0"));
                return grid(found.subList(0, Math.min(NEW_ARRIVALS, found.size())));
            }
            case "fridgeprocess2.php": {
                // obj holds the chosen ingredients, each followed by "|": recipes using any of
                // them, those using the most first.
                List<String> wanted = new ArrayList<>();
                for (String ing : params.getOrDefault("obj", "").split("\\|"))
                    if (!ing.trim().isEmpty()) wanted.add(ing.trim().toLowerCase());
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject r : server.recipes())
                    if (matches(r, wanted) > 0) found.add(r);
                found.sort(order("0"));
                found.sort(Comparator.comparingInt((JSONObject r) -> matches(r, wanted)).reversed());
                return grid(RecipeServer.page(found, params.get("page"), PAGE));
            }
            case "recipefinder.php": {
                // The finder's ingredient groups.
                JSONObject groups = server.data.getJSONObject("finder");
                JSONObject out = new JSONObject();
                for (String group : new String[]{"vegetables", "fruits", "non-veg", "other", "preference"}) {
                    JSONArray items = new JSONArray();
                    JSONArray given = groups.getJSONArray(group);
                    for (int i = 0; i < given.length(); i++) items.put(given.getJSONObject(i));
                    out.put(group, items);
                }
                return out.toString();
            }
            default:
                return null;
        }
    }

    /** One card of a grid, under the keys the grids read. */
    private static String grid(List<JSONObject> recipes) throws Exception {
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject r : recipes) {
            JSONObject c = new JSONObject();
            c.put("id", r.getString("id"));
            c.put("qsource", r.getString("name"));
            c.put("source", r.getString("imageurl"));
            c.put("duration", r.getString("tduration"));
            c.put("calories", r.getString("calories"));
            c.put("favcount", r.getString("favcount"));
            cards.add(c);
        }
        return RecipeServer.list(cards);
    }

    private String categoryName(String id) throws Exception {
        JSONArray categories = server.data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++)
            if (categories.getJSONObject(i).getString("id").equals(id))
                return categories.getJSONObject(i).getString("name");
        return "";
    }

    /** Recipes carrying the tag among their "categories". */
    private List<JSONObject> tagged(String tag) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : server.recipes())
            for (String t : r.getString("categories").split(","))
                if (t.trim().equalsIgnoreCase(tag.trim())) {
                    found.add(r);
                    break;
                }
        return found;
    }

    private static int matches(JSONObject recipe, List<String> wanted) {
        JSONArray ings = recipe.optJSONArray("ingredients");
        int n = 0;
        for (int i = 0; ings != null && i < ings.length(); i++)
            if (wanted.contains(ings.optString(i).toLowerCase())) n++;
        return n;
    }

    /** The grid's sort order: 0 newest first, 1 most favoured first, 2 quickest first. */
    private static Comparator<JSONObject> order(String sort) {
        if ("1".equals(sort))
            return Comparator.comparingInt((JSONObject r) -> Integer.parseInt(r.optString("favcount", "0"))).reversed();
        if ("2".equals(sort))
            return Comparator.comparingInt((JSONObject r) -> hours(r.optString("tduration")));
        return Comparator.comparing((JSONObject r) -> r.optString("added")).reversed();
    }

    private static int hours(String duration) {
        String digits = duration.replaceAll("\\D.*", "");
        return digits.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(digits);
    }
}
