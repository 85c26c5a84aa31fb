/*
 * Part of the backend replacement: the home screen (newcategories4.php), the search box's predictions
 * (searchprediction.php), the recipe searches (foodsearch2.php for the search results, foodsearch.php for
 * a linked list of recipes) and the YouTube Data API search (youtube/v3/search, reached over https through
 * HttpsTunnel) whose videos the search results show above the recipes.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SearchApi implements RecipeServer.Api {

    /** Recipes per page of a search; the app asks for the next page while scrolling. */
    static final int PAGE = 10;
    /** Recipes shown as the user's personal recipes on the home screen. */
    static final int PERSONAL = 6;

    private final RecipeServer server;

    SearchApi(RecipeServer server) {
        this.server = server;
    }

    @Override
    public String answer(String endpoint, Map<String, String> params) throws Exception {
        switch (endpoint) {
            case "newcategories4.php":
                return home(params);
            case "searchprediction.php": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : matching(params.get("query")))
                    out.add(new JSONObject().put("qsource", r.getString("name")));
                return RecipeServer.list(out);
            }
            case "foodsearch2.php":
            case "foodsearch.php": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : RecipeServer.page(matching(params.get("q")), params.get("pageno"), PAGE))
                    out.add(new JSONObject().put("id", r.getString("id")).put("qsource", r.getString("name"))
                            .put("source", r.getString("imageurl")));
                return RecipeServer.list(out);
            }
            case "search":
                return youtube(params);
        }
        return null;
    }

    /** Categories, this season's collection as banner, the most liked as personal recipes, the video feed. */
    private String home(Map<String, String> params) throws JSONException {
        List<JSONObject> categories = new ArrayList<>();
        JSONArray c = server.data.getJSONArray("categories");
        for (int i = 0; i < c.length(); i++) {
            JSONObject cat = c.getJSONObject(i);
            categories.add(new JSONObject().put("lang", cat.getString("id")).put("qsource", cat.getString("name"))
                    .put("source", cat.getString("imageurl")));
        }
        JSONObject answer = new JSONObject(RecipeServer.list(categories));

        List<JSONObject> recipes = server.recipes();
        String season = new String[]{"winter", "winter", "spring", "spring", "spring", "summer", "summer", "summer",
                "autumn", "autumn", "autumn", "winter"}[LocalDate.now().getMonthValue() - 1];
        JSONObject newest = recipes.stream().filter(r -> r.optString("categories").contains(season))
                .max(Comparator.comparing(r -> r.optString("added"))).orElse(recipes.get(0));
        answer.put("banner", new JSONArray().put(new JSONObject().put("img", newest.getString("imageurl"))
                .put("idstring", season).put("title", season.substring(0, 1).toUpperCase() + season.substring(1))));

        recipes.sort(Comparator.comparingInt((JSONObject r) -> Integer.parseInt(r.optString("favcount", "0"))).reversed());
        JSONArray personal = new JSONArray();
        for (JSONObject r : recipes.subList(0, Math.min(PERSONAL, recipes.size())))
            personal.put(new JSONObject().put("lang", r.getString("id")).put("qsource", r.getString("name"))
                    .put("source", r.getString("imageurl")).put("duration", r.optString("tduration")));
        answer.put("personaldata", personal);

        JSONArray feed = new JSONArray();
        for (JSONObject v : videos())
            if (v.getString("feed").equals(params.get("appvideos")))
                feed.put(new JSONObject().put("storyurl", v.getString("storyurl")).put("storyimgurl", v.getString("storyimgurl"))
                        .put("storytitle", v.getString("storytitle")).put("storydesc", v.getString("storydesc"))
                        .put("auther", v.getString("auther")).put("autherimg", v.getString("autherimg")));
        answer.put("videofeed", feed);
        return answer.toString();
    }

    /** The recipes whose name, category, tags or ingredients contain the query (all for none). */
    private List<JSONObject> matching(String query) throws JSONException {
        String q = query == null ? "" : query.trim().toLowerCase();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : server.recipes()) {
            String text = r.getString("name") + " " + r.getString("category") + " " + r.optString("categories")
                    + " " + r.optJSONArray("ingredients");
            if (text.toLowerCase().contains(q)) out.add(r);
        }
        return out;
    }

    /** YouTube's searchListResponse over the shipped videos matching q, at most maxResults. */
    private String youtube(Map<String, String> params) throws JSONException {
        // The app appends its "Recipes" string to the term it searches for.
        String q = params.getOrDefault("q", "").toLowerCase().replaceAll("recipes$", "").trim();
        int max = Integer.parseInt(params.getOrDefault("maxResults", "5"));
        JSONArray items = new JSONArray();
        for (JSONObject v : videos()) {
            if (items.length() >= max) break;
            if (!(v.getString("storytitle") + " " + v.getString("storydesc")).toLowerCase().contains(q)) continue;
            // Unlike the YouTube Data API, whose snippets also carry publishedAt, channelId and
            // thumbnails, these hold only title, description and channelTitle.
            items.put(new JSONObject().put("kind", "youtube#searchResult")
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", v.getString("id")))
                    .put("snippet", new JSONObject().put("title", v.getString("storytitle"))
                            .put("description", v.getString("storydesc")).put("channelTitle", v.getString("auther"))));
        }
        // The YouTube Data API adds etag and nextPageToken when there are more pages; this answer
        // has neither and ignores pageToken, so every call starts from the first match.
        return new JSONObject().put("kind", "youtube#searchListResponse")
                .put("regionCode", params.getOrDefault("regionCode", ""))
                .put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", max))
                .put("items", items).toString();
    }

    private List<JSONObject> videos() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = server.data.getJSONArray("videos");
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }
}
