/*
 * Part of the backend replacement (see RecipeServer): the video endpoints, answered from the
 * "videos" list of data.json. videosgrid.php gives the kitchen stories (every video),
 * videofeed.php the videos of the feed named by its appvideos parameter.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VideoApi implements RecipeServer.Api {
    /** Videos per page. */
    static final int PAGE_SIZE = 6;

    private final RecipeServer server;

    VideoApi(RecipeServer server) {
        this.server = server;
    }

    @Override
    public String answer(String endpoint, Map<String, String> params) throws Exception {
        switch (endpoint) {
            case "videosgrid.php":
                return RecipeServer.list(page(videos(null), params.get("page")));
            case "videofeed.php":
                return RecipeServer.list(page(videos(params.get("appvideos")), params.get("page")));
            default:
                return null;
        }
    }

    /** The videos in data order, or only those of the given feed. */
    private List<JSONObject> videos(String feed) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = server.data.getJSONArray("videos");
        for (int i = 0; i < a.length(); i++) {
            JSONObject v = a.getJSONObject(i);
            if (feed == null || feed.equals(v.getString("feed"))) out.add(v);
        }
        return out;
    }

    /** The app asks for the first page without a page number and then for page=1, 2, ... */
    private static List<JSONObject> page(List<JSONObject> all, String page) {
        int index = page == null || page.isEmpty() ? 0 : Integer.parseInt(page);
        return RecipeServer.page(all, String.valueOf(index + 1), PAGE_SIZE);
    }
}
