/*
 * Indexes config tree rows by id, keeping each row's id, parent id and entity number, and resolves
 * any row to its top-level ancestor by following parent ids. The list keeps row order, while the
 * map serves lookups. A duplicate id keeps the later row in the map but both rows in the list.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 中间表配置的实体列表
 */
public class MidTableConfigEntryBo {

    List<MidTableConfigEntryLineBo> entryLineBoList;

    Map<Long, MidTableConfigEntryLineBo> entryLineBoMap;

    public MidTableConfigEntryBo(DynamicObjectCollection treeEntryCollection) {
        this.entryLineBoList = Lists.newArrayListWithExpectedSize(treeEntryCollection.size());
        this.entryLineBoMap = Maps.newHashMapWithExpectedSize(treeEntryCollection.size());
        for (DynamicObject entry : treeEntryCollection) {
            MidTableConfigEntryLineBo midTableConfigEntryLineBo = new MidTableConfigEntryLineBo(entry.getLong("id"), entry.getLong("pid"),entry.getString("entitynumber"));
            this.entryLineBoList.add(midTableConfigEntryLineBo);
            this.entryLineBoMap.put(midTableConfigEntryLineBo.getEntryId(), midTableConfigEntryLineBo);
        }
    }

    /**
     * Recurses upward until it reaches a row whose parent is null or 0. For example, row 3 with
     * parent 2, whose own parent is 0, resolves to row 2. Returns null for a null or 0 id, or for
     * an id or ancestor id not in the map.
     */
    public MidTableConfigEntryLineBo getBelongEntityLine(Long entryId) {
        if(idIdEmpty(entryId)) {
            return null;
        }
        MidTableConfigEntryLineBo midTableConfigEntryLineBo = entryLineBoMap.get(entryId);
        // 子实体
        if(midTableConfigEntryLineBo!=null&&!idIdEmpty(midTableConfigEntryLineBo.getEntryParentId())) {
            return getBelongEntityLine(midTableConfigEntryLineBo.getEntryParentId());
        }
        return midTableConfigEntryLineBo;
    }

    private boolean idIdEmpty(Long entryId) {
        return entryId== null || entryId== 0L;
    }

}
