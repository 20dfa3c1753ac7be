/*
 * Builds a two-level tree of HR business apps grouped under their clouds, below a root node "全部"
 * with id 01010. The caller chooses whether apps of the HDTC cloud are included. When they are
 * not, the cloud ids other than HDTC are passed on as a filter to the app query. initTree walks
 * the loaded apps once and shares one map of node ids among its helpers. That map lets each cloud
 * node be created once and reused, and lets an app that appears again be skipped. Apps with no
 * cloud are left out, and if the app query returns nothing, only the root is returned.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.hdtc.hrdi.business.application.external.IBizAppDomainService;
import kd.hdtc.hrdi.business.application.external.IBizAppTreeDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IBizAppEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;

/**
 * Description: 业务应用树服务实现类
 *
 */
public class BizAppTreeDomainServiceImpl implements IBizAppTreeDomainService {

    /**
     * 实例化：业务应用实体服务类
     */
    private final IBizAppEntityService bizAppEntityService = ServiceFactory.getService(IBizAppEntityService.class);

    /**
     * 实例化：业务应用服务类（HR云不含HDTC云）
     */
    private final IBizAppDomainService bizAppDomainService = ServiceFactory.getService(IBizAppDomainService.class);

    @Override
    public TreeNode loadAppTreeNodes(List<String> appIdList, Boolean showHdtcApps) {
        // The root has an empty parent id and id 01010; every cloud node uses 01010 as its parent
        // id.
        TreeNode root = new TreeNode("", "01010", ResManager.loadKDString("全部", "BizAppTreeServiceImpl_0", "hdtc-hrdi-business"));
        root.setIsOpened(Boolean.TRUE);
        List<String> cloudIdList = null;
        // Unboxing throws on a null showHdtcApps. When false, apps are limited to the HR clouds
        // other than HDTC; when true, cloudIdList stays null and is passed as null.
        if (!showHdtcApps) {
            cloudIdList = bizAppDomainService.getHrCloudIdsWithoutHDTC();
        }
        // A null cloudIdList is passed as is, and its meaning is left to getHrAppDynList.
        DynamicObject[] bizAppDyns = bizAppEntityService.getHrAppDynList(appIdList, cloudIdList);
        // A null app array leaves the root opened but with no children.
        if (bizAppDyns != null) {
            initTree(root, bizAppDyns);
        }
        return root;
    }

    /**
     * 初始化树并填充数据
     * @param root              根节点
     * @param hrBizAppDyns      实体集合
     */
    private void initTree(TreeNode root, DynamicObject[] hrBizAppDyns) {
        // Holds every node created so far, keyed by node id and shared by buildCloudNode and
        // buildAppNode, so repeated clouds and apps are recognized.
        Map<String, TreeNode> treeNodeMap = new HashMap<>(hrBizAppDyns.length);
        treeNodeMap.put("01010", root);
        for (DynamicObject hrBizAppDyn : hrBizAppDyns) {
            // An app without a bizcloud value is skipped and does not appear in the tree.
            DynamicObject bizCloud = hrBizAppDyn.getDynamicObject("bizcloud");
            if (bizCloud != null) {
                TreeNode bizCloudNode = buildCloudNode(root, bizCloud, treeNodeMap);
                buildAppNode(bizCloudNode, hrBizAppDyn, treeNodeMap);
            }
        }
    }

    /**
     * 构建人力云节点
     * @param root              根节点
     * @param bizCloud          人力云
     * @param treeMaps          树节点集合
     * @return                  人力云树节点
     */
    private TreeNode buildCloudNode(TreeNode root, DynamicObject bizCloud, Map<String, TreeNode> treeMaps) {
        //云节点id
        String bizCloudId = bizCloud.getString("id");
        // The "-C" suffix, like "-A" for apps, keeps a cloud and an app with the same id apart in
        // the shared map; cloud 123 becomes "123-C".
        String bizCloudNodeId = bizCloudId + "-" + "C";
        //获取节点
        TreeNode bizCloudNode = treeMaps.get(bizCloudNodeId);
        // Only the first app of a cloud creates and attaches its node; later apps get the same
        // node from the map.
        if (bizCloudNode == null) {
            bizCloudNode = new TreeNode("01010", bizCloudNodeId, bizCloud.getString("name"));
            root.addChild(bizCloudNode);
        }
        treeMaps.put(bizCloudNodeId, bizCloudNode);
        return bizCloudNode;
    }

    /**
     * 构建业务应用节点
     * @param bizCloudNode      人力云树节点
     * @param app               业务应用
     * @param treeMaps          树节点集合
     */
    private void buildAppNode(TreeNode bizCloudNode, DynamicObject app, Map<String, TreeNode> treeMaps) {
        String appId = app.getString("id");
        String appNodeId = appId + "-" + "A";
        //获取节点
        TreeNode appNode = treeMaps.get(appNodeId);
        // An app already placed stays under the cloud where it was first met and is not added
        // again.
        if (appNode != null) {
            return;
        }
        String bizcloudId=bizCloudNode.getId();
        // The app node takes the cloud node id, such as "123-C", as its parent id, which links the
        // two levels.
        appNode = new TreeNode(bizcloudId, appNodeId, app.getString("name"));
        treeMaps.put(appNodeId, appNode);
        bizCloudNode.addChild(appNode);
    }

}
