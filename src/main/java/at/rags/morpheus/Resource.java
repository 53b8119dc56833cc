package at.rags.morpheus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every mapped JSON:API resource. Its fields are transient, so they never appear among
 * the attributes.
 */
public class Resource {
    private transient String id;
    private transient List<String> nullRelationships;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The named relationship is written as {"data": null} by Morpheus.createJson, whatever its
     * field holds.
     */
    public void addRelationshipToNull(String name) {
        if (nullRelationships == null) {
            nullRelationships = new ArrayList<>();
        }
        nullRelationships.add(name);
    }

    public List<String> getNullRelationships() {
        return nullRelationships;
    }
}
