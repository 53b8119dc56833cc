package at.rags.morpheus;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps JSON:API resource objects onto the classes registered for their types. Attributes go
 * through Gson, relationships through the fields marked with Annotations.Relationship.
 */
public class Deserializer {
    private static final String TAG = "Deserializer";

    private static final Map<String, Class<?>> registeredClasses = new LinkedHashMap<>();

    /**
     * Registers the class built for resources of the given JSON:API type.
     */
    public static void registerResourceClass(String type, Class<?> clazz) {
        registeredClasses.put(type, clazz);
    }

    public static Class<?> getRegisteredClass(String type) {
        return registeredClasses.get(type);
    }

    /**
     * Returns the type the class was registered under, or null if it was never registered.
     */
    public static String getRegisteredType(Class<?> clazz) {
        for (Map.Entry<String, Class<?>> entry : registeredClasses.entrySet()) {
            if (entry.getValue() == clazz) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the fields marked with Annotations.Relationship, those of superclasses included.
     */
    static List<Field> getRelationshipFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Annotations.Relationship.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private final Gson gson;

    Deserializer(Gson gson) {
        this.gson = gson;
    }

    /**
     * Builds the resource of a registered type with its id, attributes and relationships, or
     * returns null with a log line when the type is not registered.
     */
    Resource createResource(JsonObject json, Map<String, JsonObject> included) {
        String type = json.has("type") ? json.get("type").getAsString() : null;
        Class<?> clazz = getRegisteredClass(type);
        if (clazz == null) {
            Log.w(TAG, "No class registered for resource type " + type + ", skipped.");
            return null;
        }
        Resource resource = createWithAttributes(json, clazz);
        if (json.has("relationships") && json.get("relationships").isJsonObject()) {
            setRelationships(resource, json.getAsJsonObject("relationships"), included);
        }
        return resource;
    }

    /**
     * Builds an object of the class from the resource's attributes (none gives an empty object)
     * and sets its id.
     */
    private Resource createWithAttributes(JsonObject json, Class<?> clazz) {
        JsonElement attributes = json.get("attributes");
        if (attributes == null || !attributes.isJsonObject()) {
            attributes = new JsonObject();
        }
        Resource resource = (Resource) gson.fromJson(attributes, clazz);
        JsonElement id = json.get("id");
        if (id != null && !id.isJsonNull()) {
            resource.setId(id.getAsString());
        }
        return resource;
    }

    private void setRelationships(Resource resource, JsonObject relationships,
                                  Map<String, JsonObject> included) {
        for (Field field : getRelationshipFields(resource.getClass())) {
            String name = field.getAnnotation(Annotations.Relationship.class).value();
            JsonElement relationship = relationships.get(name);
            if (relationship == null || !relationship.isJsonObject()) {
                continue;
            }
            JsonElement data = relationship.getAsJsonObject().get("data");
            try {
                if (data != null && data.isJsonObject()) {
                    field.set(resource, createRelated(data.getAsJsonObject(), field.getType(), included));
                } else if (data != null && data.isJsonArray()) {
                    Class<?> elementClass = Resource.class;
                    if (field.getGenericType() instanceof ParameterizedType) {
                        elementClass = (Class<?>) ((ParameterizedType) field.getGenericType())
                                .getActualTypeArguments()[0];
                    }
                    List<Resource> list = new ArrayList<>();
                    for (JsonElement element : data.getAsJsonArray()) {
                        list.add(createRelated(element.getAsJsonObject(), elementClass, included));
                    }
                    field.set(resource, list);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Could not set relationship " + name, e);
            }
        }
    }

    /**
     * Builds a related resource with its id, filled with its attributes when it stands in
     * included. The class registered for its type is used when it fits the field.
     */
    private Resource createRelated(JsonObject identifier, Class<?> fieldClass,
                                   Map<String, JsonObject> included) {
        String type = identifier.get("type").getAsString();
        String id = identifier.get("id").getAsString();
        Class<?> clazz = getRegisteredClass(type);
        if (clazz == null || !fieldClass.isAssignableFrom(clazz)) {
            clazz = fieldClass;
        }
        JsonObject json = included.get(type + ":" + id);
        return createWithAttributes(json != null ? json : identifier, clazz);
    }
}
