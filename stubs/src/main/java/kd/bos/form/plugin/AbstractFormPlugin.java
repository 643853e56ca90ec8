// Stand-in for the host platform: the base of a form plug-in, with the form's field values
// (model), its page cache and its view, each the plainest map or message holder.
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.events.ItemClickEvent;

public abstract class AbstractFormPlugin {

    private final Model model = new Model();
    private final PageCache pageCache = new PageCache();
    private final View view = new View();

    public void registerListener(EventObject e) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    /** The host routes the toolbar's clicks to itemClick; nothing else to record here. */
    public void addItemClickListeners(String... keys) {
    }

    public Model getModel() {
        return model;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    public View getView() {
        return view;
    }

    public static class Model {
        private final Map<String, Object> values = new HashMap<>();

        public Object getValue(String key) {
            return values.get(key);
        }

        public void setValue(String key, Object value) {
            values.put(key, value);
        }
    }

    public static class PageCache {
        private final Map<String, String> values = new HashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            values.put(key, value);
        }
    }

    public static class View {
        private String message;

        public void showMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
