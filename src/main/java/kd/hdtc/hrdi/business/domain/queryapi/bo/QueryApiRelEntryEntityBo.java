/*
 * Builds a tree of entities from the advanced-association rows, with the main entity as root and
 * each row linking its left entity (parent) to its right entity (child). getDeleteEntryRows uses
 * that tree to widen a row deletion to the rows that depend on it. The constructor builds the tree
 * once, but getDeleteEntryRows reads the row collection by index at call time, so later edits to
 * the rows are not reflected in the tree.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 高级关联实体Bo
 **/
public class QueryApiRelEntryEntityBo {

    private TreeNode rootNode;

    private DynamicObjectCollection relEntryEntityCollection; //高级关联实体

    private DynamicObject mainEntityObj; //主实体

    /**
     * Holds one right id per left id: when several rows share a left entity, the last row's right
     * id wins, while the key keeps its first insertion position.
     */
    private Map<String,String> leftAndRightObjIdMap; //左实体和右实体的对象id

    public QueryApiRelEntryEntityBo(DynamicObjectCollection relEntryEntityCollection, DynamicObject mainEntityObj){
        this.relEntryEntityCollection = relEntryEntityCollection;
        this.mainEntityObj = mainEntityObj;
        // mainEntityObj must be non-null, since buildRootNode reads its id and name.
        this.buildRootNode();

    }

    /**
     * Returns sorted, de-duplicated row indexes: the selected rows plus every row whose left
     * entity is a selected row's right entity or a tree descendant of it. With rows 0: main→A, 1:
     * A→B, 2: B→C and selectRows {0}, the affected ids become A, B and C, so the result is [0, 1,
     * 2].
     */
    public int[] getDeleteEntryRows(int[] selectRows){
        //求取受影响的实体id
        Set<String> affectedObjIdSet = Sets.newHashSetWithExpectedSize(16);
        for(int i=0; i<relEntryEntityCollection.size(); i++){
            DynamicObject rightEntityObj = relEntryEntityCollection.get(i).getDynamicObject("rightentityobj");
            if(rightEntityObj != null){
                // Selected indexes outside the collection never match i, and rows with a null
                // right entity contribute no id.
                for(int selectRow : selectRows){
                    if(i == selectRow){
                        affectedObjIdSet.add(rightEntityObj.getString("id"));
                    }
                }
            }
        }
        // Nodes are collected into a separate list first because findAffectedObjId adds to
        // affectedObjIdSet, and adding to a HashSet while iterating it throws
        // ConcurrentModificationException.
        List<TreeNode> affectedTreeNodeList = Lists.newArrayListWithExpectedSize(16);
        affectedObjIdSet.forEach(affectedObjId ->{
            TreeNode treeNode = rootNode.getTreeNode(affectedObjId);
            if(treeNode != null){
                affectedTreeNodeList.add(treeNode);
            }
        });
        affectedTreeNodeList.forEach(node -> {
            this.findAffectedObjId(node,affectedObjIdSet);
        });
        //求取删除行下标
        Set<Integer> affectedIdxSet = Sets.newTreeSet();
        // Selected indexes are kept as given even when they add no id; the TreeSet sorts them and
        // drops duplicates.
        for(int i=0; i<selectRows.length; i++){
            affectedIdxSet.add(selectRows[i]);
        }
        // A row is added only when its left entity id is affected; a row that merely has an
        // affected id as its right entity stays unless it was selected.
        for(int i=0; i<this.relEntryEntityCollection.size(); i++){
            DynamicObject leftEntityObj = this.relEntryEntityCollection.get(i).getDynamicObject("leftentityobj");
            if(leftEntityObj != null && affectedObjIdSet.contains(leftEntityObj.getString("id"))){
                affectedIdxSet.add(i);
            }
        }
        return convertIntegerArrayToIntArray(affectedIdxSet.toArray(new Integer[0]));
    }

    /**
     * A null array returns null and a null element becomes 0; the TreeSet passed in here holds no
     * nulls.
     */
    public static int[] convertIntegerArrayToIntArray(Integer[] integerArray) {
        if (integerArray == null) {
            return null;
        }
        int[] intArray = new int[integerArray.length];
        for (int i = 0; i < integerArray.length; i++) {
            intArray[i] = integerArray[i] != null ? integerArray[i].intValue() : 0;
        }
        return intArray;
    }

    /**
     * 递归收集节点及其所有子孙节点的id
     */
    private void findAffectedObjId(TreeNode treeNode, Set<String> affectedObjIdList){
        // Adds this node's id and then recurses into each child, so the whole subtree below the
        // node ends up in the set.
        affectedObjIdList.add(treeNode.getId());
        if (CollectionUtils.isNotEmpty(treeNode.getChildren())){
            treeNode.getChildren().forEach(node ->{
                findAffectedObjId(node,affectedObjIdList);
            });
        }
    }


    /**
     * 构建树,主实体为根节点
     */
    private void buildRootNode(){
        // Registering the main entity under its own id lets rows whose left entity is the main
        // entity attach directly under the root.
        rootNode = new TreeNode("",mainEntityObj.getString("id"),mainEntityObj.getString("name"));
        Map<String, TreeNode> nodeIdAndNodeMap = Maps.newHashMapWithExpectedSize(16);
        nodeIdAndNodeMap.put(mainEntityObj.getString("id"),rootNode);
        //左右实体关系
        leftAndRightObjIdMap = Maps.newLinkedHashMapWithExpectedSize(16);
        this.relEntryEntityCollection.forEach(relEntry ->{
            DynamicObject leftEntityObj = relEntry.getDynamicObject("leftentityobj");
            DynamicObject rightEntityObj = relEntry.getDynamicObject("rightentityobj");
            // Rows missing either entity are skipped and appear neither in the tree nor in
            // leftAndRightObjIdMap.
            if(leftEntityObj != null && rightEntityObj != null){
                //父节点
                String leftEntityObjId = leftEntityObj.getString("id");
                TreeNode parentTreeNode = nodeIdAndNodeMap.get(leftEntityObjId);
                // A left entity not yet in the map gets a new node with an empty parent id,
                // attached to nothing until a later row names it as a right entity.
                if(parentTreeNode == null){
                    parentTreeNode = new TreeNode("",leftEntityObjId,leftEntityObj.getString("name"));
                    nodeIdAndNodeMap.put(leftEntityObjId,parentTreeNode);
                }
                //子节点
                String rightEntityObjId = rightEntityObj.getString("id");
                // A right entity seen before (e.g. as the left of an earlier row) keeps its node and children.
                TreeNode childTreeNode = nodeIdAndNodeMap.get(rightEntityObjId);
                if(childTreeNode == null){
                    childTreeNode = new TreeNode(parentTreeNode.getId(),rightEntityObjId,rightEntityObj.getString("name"));
                    nodeIdAndNodeMap.put(rightEntityObjId,childTreeNode);
                }
                List<TreeNode> children = parentTreeNode.getChildren();
                if(children == null){
                    children = new ArrayList<>();
                }

                children.add(childTreeNode);
                parentTreeNode.setChildren(children);
                //记录左右实体关系
                leftAndRightObjIdMap.put(leftEntityObjId,rightEntityObjId);
            }
        });

        // Runs after all rows are read, so each right id's single node (kept from its first row)
        // is checked against its parent.
        leftAndRightObjIdMap.forEach((leftObjId,rightObjId) ->{
            //父节点
            TreeNode parentNode = nodeIdAndNodeMap.get(leftObjId);
            // parentNode and its children list are non-null here because every key was registered
            // and given a child in the loop above.
            List<TreeNode> children = parentNode.getChildren();
            boolean isExistChild = children.stream().anyMatch(node -> node.getId().equals(rightObjId));
            if(!isExistChild){
                //子节点
                TreeNode treeNode = nodeIdAndNodeMap.get(rightObjId);
                treeNode.setParentid(parentNode.getId());
                //子节点添加到父节点children中
                children.add(treeNode);
            }
        });

    }
}
