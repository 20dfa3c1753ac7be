/*
 * Sends data to another system over its OpenAPI. Credentials and the server location come from an
 * API link record, a login with them yields an access token, and the data map is posted as JSON to
 * the fixed hrdi_basedata sync path.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.BosApiUtil;
import kd.hdtc.hrdbs.common.util.BosHttpClientUtils;
import kd.hdtc.hrdi.business.application.external.IOpenAPIDomainService;

public class OpenAPIDomainServiceImpl implements IOpenAPIDomainService {

    /**
     * 通过OpenAPI调用外部系统
     *
     * @param apiLinkDyn
     * @param dataMap
     * @return
     */
    @Override
    public String doPost(DynamicObject apiLinkDyn, Map<String, Object> dataMap) {
        Map<String, Object> loginParam = buildLoginParam(apiLinkDyn);

        String accessToken = BosApiUtil.doLoginByMobilePhone(loginParam);
        // evnurl is the base URL built in buildLoginParam, and the token is passed in the query
        // string.
        String url = loginParam.get("evnurl") + "/kapi/v2/hrdi/hrdi_basedata/sync?access_token=" + accessToken;
        String jsonStr = JSON.toJSONString(dataMap);
        return BosHttpClientUtils.doPostByHttpClient(url, jsonStr);

    }

    private Map<String, Object> buildLoginParam(DynamicObject apiLinkDyn) {
        Map<String, Object> loginParam = new HashMap<>(16);
        // 数据中心id or appId
        loginParam.put("appId", apiLinkDyn.get("appid"));
        // 密钥
        loginParam.put("appsecuret", apiLinkDyn.get("appsecret"));
        // 数据中心id
        loginParam.put("accountId", apiLinkDyn.get("account"));
        // 数据中心登录用户名
        loginParam.put("targetdatacenteruser", apiLinkDyn.get("user"));
        // 项目环境地址 端口
        String evnBuilder = "https://" + apiLinkDyn.getString("server_ip")
                + ":" + apiLinkDyn.getString("server_port")
                + apiLinkDyn.getString("web_app");

        loginParam.put("evnurl", evnBuilder);
        return loginParam;
    }
}
