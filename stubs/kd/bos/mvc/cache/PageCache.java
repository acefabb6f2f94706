package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the host platform's form page cache; does only what the project's calls need.
 * Values are kept per page id and shared by every PageCache of that page.
 */
public class PageCache {

    /**
     * Page id, then the page's cached values.
     */
    public static final Map<String, Map<String, String>> PAGES = new HashMap<>();

    private final Map<String, String> values;

    public PageCache(String pageId) {
        this.values = PAGES.computeIfAbsent(pageId, id -> new HashMap<>());
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
