// Stand-in for the Hyphenate helpdesk SDK: common base of the cards attached to a message.
package com.hyphenate.helpdesk.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Content implements Serializable {
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<>();

    void put(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(field.getValue());
        }
        return sb.toString();
    }
}
