package at.rags.morpheus;

import java.util.List;
import java.util.Map;

/**
 * A parsed JSON:API document: one resource or a list of them as data, plus included, meta, links
 * and errors. Meta and links hold Gson-decoded values (numbers as Double).
 */
public class JsonApiObject {
    private Resource resource;
    private List<Resource> resources;
    private List<Resource> included;
    private Map<String, Object> meta;
    private Map<String, Object> links;
    private List<Error> errors;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public List<Resource> getIncluded() {
        return included;
    }

    public void setIncluded(List<Resource> included) {
        this.included = included;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public void setMeta(Map<String, Object> meta) {
        this.meta = meta;
    }

    public Map<String, Object> getLinks() {
        return links;
    }

    public void setLinks(Map<String, Object> links) {
        this.links = links;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }
}
