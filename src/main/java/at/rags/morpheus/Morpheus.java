/*
 * Parsing first indexes every included object by "type:id", then builds the included list and the
 * primary data through Deserializer, so relationships anywhere in the document resolve against
 * that index. Meta, links and errors are decoded directly with Gson. Writing reverses this:
 * attributes come from Gson, and relationships are read reflectively from the annotated fields and
 * written as type and id identifiers. Both Gson instances share the same exclusion, and the one
 * without null serialization is also handed to Deserializer.
 */
package at.rags.morpheus;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON:API documents into JsonApiObjects and writes a resource back as a JSON:API
 * document. Resource types must be registered with Deserializer.registerResourceClass first.
 */
public class Morpheus {
    private static final String TAG = "Morpheus";

    /**
     * Numbers inside meta and links decode as Double, so a meta of {"count": 3} yields 3.0.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    private static final Type ERRORS_TYPE = new TypeToken<List<Error>>() {}.getType();

    /**
     * Leaves relationship fields out of the attributes; the Resource fields are transient.
     */
    private static final ExclusionStrategy RELATIONSHIP_EXCLUSION = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // This applies when reading as well, so an attribute that shares a relationship
            // field's name never lands in that field; Deserializer fills those fields.
            return f.getAnnotation(Annotations.Relationship.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    private final Gson gson = new GsonBuilder().setExclusionStrategies(RELATIONSHIP_EXCLUSION).create();
    /**
     * Differs only in writing null attributes; createJson picks between the two instances.
     */
    private final Gson gsonWithNulls = new GsonBuilder().setExclusionStrategies(RELATIONSHIP_EXCLUSION)
            .serializeNulls().create();
    private final Deserializer deserializer = new Deserializer(gson);

    /**
     * Parses a JSON:API document. Resources of unregistered types are skipped.
     *
     * @throws com.google.gson.JsonParseException or IllegalStateException if the text is not a
     * JSON object.
     */
    public JsonApiObject parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonApiObject jsonApiObject = new JsonApiObject();

        // This index must be complete before any resource is built. Keys look like "people:9", and
        // a later duplicate replaces the earlier one. An included entry without type or id throws.
        Map<String, JsonObject> included = new HashMap<>();
        if (root.has("included") && root.get("included").isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray("included")) {
                JsonObject object = element.getAsJsonObject();
                included.put(object.get("type").getAsString() + ":" + object.get("id").getAsString(), object);
            }
            // Included resources are built against the same index, so their own relationships
            // resolve too.
            jsonApiObject.setIncluded(createResources(root.getAsJsonArray("included"), included));
        }

        JsonElement data = root.get("data");
        // When data is missing or null, both resource and resources stay null.
        if (data != null && data.isJsonArray()) {
            jsonApiObject.setResources(createResources(data, included));
        } else if (data != null && data.isJsonObject()) {
            jsonApiObject.setResource(deserializer.createResource(data.getAsJsonObject(), included));
        }

        if (root.has("meta")) {
            jsonApiObject.setMeta(gson.<Map<String, Object>>fromJson(root.get("meta"), MAP_TYPE));
        }
        if (root.has("links")) {
            jsonApiObject.setLinks(gson.<Map<String, Object>>fromJson(root.get("links"), MAP_TYPE));
        }
        if (root.has("errors")) {
            jsonApiObject.setErrors(gson.<List<Error>>fromJson(root.get("errors"), ERRORS_TYPE));
        }
        return jsonApiObject;
    }

    /**
     * Resources of unregistered types come back null and are dropped, so the list can be shorter
     * than the array. Every element must be a JSON object.
     */
    private List<Resource> createResources(JsonElement array, Map<String, JsonObject> included) {
        List<Resource> resources = new ArrayList<>();
        for (JsonElement element : array.getAsJsonArray()) {
            Resource resource = deserializer.createResource(element.getAsJsonObject(), included);
            if (resource != null) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * Writes the resource set on the object as {"data": {"type", "id", "attributes",
     * "relationships"}}.
     *
     * @param serializeNulls whether attributes holding null are written.
     */
    public String createJson(JsonApiObject object, boolean serializeNulls) {
        Resource resource = object.getResource();
        JsonObject data = new JsonObject();
        // An unregistered class gives a null type, which is written as "type": null.
        data.addProperty("type", Deserializer.getRegisteredType(resource.getClass()));
        if (resource.getId() != null) {
            data.addProperty("id", resource.getId());
        }
        // Id and null markers are transient and relationship fields are excluded, so only plain
        // fields become attributes.
        data.add("attributes", (serializeNulls ? gsonWithNulls : gson).toJsonTree(resource));

        JsonObject relationships = new JsonObject();
        List<String> nullRelationships = resource.getNullRelationships();
        for (Field field : Deserializer.getRelationshipFields(resource.getClass())) {
            String name = field.getAnnotation(Annotations.Relationship.class).value();
            Object value;
            try {
                value = field.get(resource);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Could not read relationship " + name, e);
                continue;
            }
            JsonObject relationship = new JsonObject();
            // A field holding null or any other value is left out of relationships entirely.
            if (value instanceof Resource) {
                relationship.add("data", createIdentifier((Resource) value));
            } else if (value instanceof List) {
                JsonArray array = new JsonArray();
                for (Object item : (List<?>) value) {
                    // List items must be Resources, or the cast throws ClassCastException.
                    array.add(createIdentifier((Resource) item));
                }
                relationship.add("data", array);
            } else {
                continue;
            }
            relationships.add(name, relationship);
        }
        // These entries are added after the fields, so they replace a relationship of the same
        // name that was already written.
        if (nullRelationships != null) {
            for (String name : nullRelationships) {
                JsonObject relationship = new JsonObject();
                relationship.add("data", JsonNull.INSTANCE);
                relationships.add(name, relationship);
            }
        }
        // Resources without relationships omit the key rather than writing an empty object.
        if (relationships.size() > 0) {
            data.add("relationships", relationships);
        }

        JsonObject root = new JsonObject();
        root.add("data", data);
        // Serializing nulls here keeps {"data": null}; null attributes were already left out above.
        return gsonWithNulls.toJson(root);
    }

    private JsonObject createIdentifier(Resource resource) {
        JsonObject identifier = new JsonObject();
        identifier.addProperty("type", Deserializer.getRegisteredType(resource.getClass()));
        // A null id is stored as JsonNull and is kept in the output, since the final write
        // serializes nulls.
        identifier.addProperty("id", resource.getId());
        return identifier;
    }
}
