// Stand-in for the corpus host (https://pantry.example/api/corpus/<resource>) that data/CorpusRepository
// downloads: recipe_index, recipes, chef_kb, cooking_reference, flavor_db and sub_db, each with an ETag (the
// SHA-256 of its body) and 304 on a matching If-None-Match. recipe_index is computed at start-up from
// stubs/data/recipes.json (vocabulary with idf, ingredient/tag/cuisine/category indexes), so it always matches.
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Corpus {
    private final Map<String, byte[]> bodies = new HashMap<>();
    private final Map<String, String> etags = new HashMap<>();
    private final Map<String, JSONObject> bySlug = new HashMap<>();

    Corpus(Path dir) throws IOException {
        try {
            String recipesText = Files.readString(dir.resolve("recipes.json"));
            JSONArray recipes = new JSONObject(recipesText).getJSONArray("recipes");
            for (int i = 0; i < recipes.length(); i++) bySlug.put(recipes.getJSONObject(i).getString("slug"), recipes.getJSONObject(i));
            put("recipes", recipesText);
            put("recipe_index", index(recipes).toString());
            for (String name : new String[]{"chef_kb", "cooking_reference", "flavor_db", "sub_db"})
                put(name, Files.readString(dir.resolve(name + ".json")));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IOException("bad corpus data in " + dir, e);
        }
    }

    JSONObject recipe(String slug) { return bySlug.get(slug); }

    StubServer.Reply serve(String name, String ifNoneMatch) throws JSONException {
        byte[] body = bodies.get(name);
        if (body == null) return StubServer.error(404, "not_found", "No corpus resource " + name);
        String etag = etags.get(name);
        if (ifNoneMatch != null)
            for (String tag : ifNoneMatch.split(","))
                if (tag.trim().equals(etag) || tag.trim().equals("W/" + etag) || tag.trim().equals("*"))
                    return new StubServer.Reply(304, null, new byte[0]).header("ETag", etag);
        return new StubServer.Reply(200, "application/json; charset=utf-8", body).header("ETag", etag).header("Cache-Control", "no-cache");
    }

    private void put(String name, String text) throws NoSuchAlgorithmException {
        byte[] body = text.trim().getBytes(UTF_8);
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) hex.append(String.format("%02x", b));
        bodies.put(name, body);
        etags.put(name, hex.append('"').toString());
    }

    /** The search index of the recipes: what RecipeIndex and app/kb/RecipeSearchIndex read. */
    static JSONObject index(JSONArray recipes) throws JSONException {
        Map<String, Set<String>> ingredients = new TreeMap<>(), tags = new TreeMap<>(), cuisines = new TreeMap<>(), categories = new TreeMap<>();
        Map<String, Integer> df = new TreeMap<>();
        JSONArray flat = new JSONArray();
        for (int i = 0; i < recipes.length(); i++) {
            // RecipeIndex reads steps as plain strings: {"instruction": ...} steps are flattened here.
            JSONObject r = new JSONObject(recipes.getJSONObject(i).toString());
            JSONArray steps = r.optJSONArray("steps"), plain = new JSONArray();
            for (int k = 0; steps != null && k < steps.length(); k++)
                plain.put(steps.get(k) instanceof JSONObject ? steps.getJSONObject(k).optString("instruction") : steps.get(k));
            flat.put(r.put("steps", plain));
            String id = r.getString("id");
            StringBuilder text = new StringBuilder(r.optString("title")).append(' ').append(r.optString("description"));
            JSONArray t = r.optJSONArray("tags"), ing = r.optJSONArray("ingredients");
            for (int k = 0; t != null && k < t.length(); k++) text.append(' ').append(add(tags, t.getString(k), id));
            for (int k = 0; ing != null && k < ing.length(); k++) text.append(' ').append(add(ingredients, ing.getJSONObject(k).optString("name"), id));
            text.append(' ').append(add(cuisines, r.optString("cuisine"), id)).append(' ').append(add(categories, r.optString("category"), id));
            Set<String> terms = new HashSet<>(Arrays.asList(text.toString().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
            terms.remove("");
            for (String term : terms) df.merge(term, 1, Integer::sum);
        }
        JSONObject vocabulary = new JSONObject();
        int n = recipes.length(), id = 0;
        for (Map.Entry<String, Integer> e : df.entrySet())
            vocabulary.put(e.getKey(), new JSONObject().put("id", id++).put("idf", Math.log((1.0 + n) / (1.0 + e.getValue())) + 1.0));
        return new JSONObject().put("version", 1).put("recipeCount", n).put("vocabulary", vocabulary)
            .put("ingredientIndex", json(ingredients)).put("tagIndex", json(tags)).put("cuisineIndex", json(cuisines))
            .put("categoryIndex", json(categories)).put("recipes", flat);
    }

    private static String add(Map<String, Set<String>> index, String key, String id) {
        if (!key.isBlank()) index.computeIfAbsent(key.trim().toLowerCase(Locale.ROOT), k -> new TreeSet<>()).add(id);
        return key;
    }

    private static JSONObject json(Map<String, Set<String>> index) throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Set<String>> e : index.entrySet()) o.put(e.getKey(), new JSONArray(e.getValue()));
        return o;
    }
}
