/* Stand-in for the host platform (not part of the product): logs in to a remote environment and returns its access token. */
package kd.hdtc.hrdbs.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hdtc.hrdbs.common.exception.HDTCBizException;

public class BosApiUtil {

    /**
     * Posts the login parameters (all but "evnurl") as JSON to {evnurl}/login. The token is the
     * response's "access_token" (top level or under "data"), or the whole body when it is not JSON.
     */
    public static String doLoginByMobilePhone(Map<String, Object> loginParam) {
        Object evnUrl = loginParam.get("evnurl");
        if (evnUrl == null) {
            throw new HDTCBizException("login failed: no evnurl");
        }
        Map<String, Object> body = new HashMap<>(loginParam);
        body.remove("evnurl");
        String resp = BosHttpClientUtils.doPostByHttpClient(evnUrl + "/login", JSON.toJSONString(body)).trim();
        String token = resp;
        if (resp.startsWith("{")) {
            JSONObject json = JSON.parseObject(resp);
            JSONObject data = json.getJSONObject("data");
            token = json.getString("access_token");
            if (token == null && data != null) {
                token = data.getString("access_token");
            }
        }
        if (StringUtils.isBlank(token)) {
            throw new HDTCBizException("login failed: " + resp);
        }
        return token;
    }
}
