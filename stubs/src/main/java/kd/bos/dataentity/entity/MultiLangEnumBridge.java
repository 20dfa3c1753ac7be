/* Stand-in for the host platform (not part of the product): multi-language text of an enum constant, resolved on each call. */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String text;
    private final String key;
    private final String project;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, project);
    }
}
