/*
 * Reviews and the chef community wall, for the backend replacement: community.php lists the messages
 * of one recipe (recipeid) or of the wall (no recipeid), newest first; communitypost.php keeps one
 * more message there and answers the updated list the same way. Starts from data.json's "community".
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CommunityApi implements RecipeServer.Api {

    /** Messages by recipe id ("" for the wall), newest first, with all the fields that were posted. */
    final Map<String, List<JSONObject>> messages = new HashMap<>();

    CommunityApi(RecipeServer server) throws JSONException {
        JSONArray seed = server.data.optJSONArray("community");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject m = seed.getJSONObject(i);
            messages.computeIfAbsent(m.optString("recipeid"), k -> new ArrayList<>()).add(m);
        }
    }

    @Override
    public synchronized String answer(String endpoint, Map<String, String> params) throws JSONException {
        String recipeid = params.getOrDefault("recipeid", "");
        if (endpoint.equals("communitypost.php")) {
            JSONObject m = new JSONObject();
            m.put("recipeid", recipeid);
            m.put("recipename", params.getOrDefault("recipename", ""));
            m.put("qsource", params.getOrDefault("name", ""));
            m.put("source", params.getOrDefault("photourl", ""));
            m.put("email", params.getOrDefault("email", ""));
            m.put("msg", params.getOrDefault("msg", ""));
            m.put("lang", params.getOrDefault("lang", ""));
            messages.computeIfAbsent(recipeid, k -> new ArrayList<>()).add(0, m);
        } else if (!endpoint.equals("community.php")) {
            return null;
        }
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject m : messages.getOrDefault(recipeid, new ArrayList<>())) {
            JSONObject o = new JSONObject();
            o.put("msg", m.getString("msg"));
            o.put("qsource", m.getString("qsource"));
            o.put("source", m.getString("source"));
            shown.add(o);
        }
        return RecipeServer.list(shown);
    }
}
