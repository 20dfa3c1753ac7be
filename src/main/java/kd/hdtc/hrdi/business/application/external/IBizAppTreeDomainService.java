package kd.hdtc.hrdi.business.application.external;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * Contract for building the application tree shown to users.
 */
public interface IBizAppTreeDomainService {

    /**
     * 获取应用树
     *
     * @param appIds      选择应用Id集合
     * @param showAllFlag 是否显示所有节点标识
     * @return 应用树节点
     */
    TreeNode loadAppTreeNodes(List<String> appIds, Boolean showAllFlag);

}
