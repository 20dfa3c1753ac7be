/* Stand-in for the host platform (not part of the product): the fields to query for an entity. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetadataInfoParam implements Serializable {

    private final List<String> queryFileNameList = new ArrayList<>();

    public List<String> getQueryFileNameList() { return queryFileNameList; }
}
